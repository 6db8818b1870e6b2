/*
 * Routes the four invite buttons through one OnClick listener into separate flows. The email
 * button builds a share chooser around a new six-character promo code and starts it with request
 * code 16; onActivityResult then records that code with ServiceManager and shows a one-time hint,
 * so promotionCode must stay set between the two calls. The Twitter flow opens the contacts screen
 * when tokens are available and otherwise starts a login activity with request code 15, whose OK
 * result opens the same screen. The Facebook flow reuses, opens or creates a session before
 * sending an app request.
 */
package com.pritelor.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratavan.telrivia.R;
import com.pritelor.Services.FacebookService;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.Utility;
import com.pritelor.view.customview.BaseFragment;
import com.facebook.Session;
import com.facebook.SessionState;
import com.parse.ParseTwitterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Invite screen: shares the app with a fresh promo code through a chooser, sends an app request
 * over Facebook, or lists Twitter or phone contacts to invite.
 */
public class FragmentInvitation extends BaseFragment {
	public static final String MY_TAG = "FragmentInvitation";	
    /**
     * Set by onShareClick and read back in onActivityResult for request 16; each new share
     * replaces it.
     */
    String promotionCode;
	/**
	 * Handed to FragmentContacts through its constructor by openContactPage.
	 */
	public static enum InviteType{
		kPhone,
		kFacebook,
		kTwitter		
	}
	final Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, Arrays.asList( "email" ));
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
	}
	@Override
	public void onResume()
	{
		super.onResume();		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		// Reused views are detached from their old parent; click listeners and the header are set
		// up only on the first inflation.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();

			if (parent != null) {
				
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_invitation, container, false);

			mView.findViewById( R.id.btn_email ).setOnClickListener( new OnClick() );
			mView.findViewById( R.id.btn_phone_contact ).setOnClickListener( new OnClick() );
			mView.findViewById( R.id.btn_facebook_contact ).setOnClickListener( new OnClick() );
			mView.findViewById( R.id.btn_twitter_contact ).setOnClickListener( new OnClick() );
			initViewHeader();			
			setTitle(R.string.Invitation);
		}

		return mView;
	}
	

	@Override
	public void leftHeaderButtonClick() {		
		toggleMenu();
	}
	
	private void showNotificationsIntro()
	{
		// The stored flag makes the alert appear only once: after the first display it is saved as
		// true and later calls do nothing.
		boolean displayed = AppCommon.getBoolean(Constants.keyNotificationIntro);
		if(!displayed)
		{
			String message = "You have recieved a promo code" + "\n" + "Press Notifications tab to copy your code" ;

	        Utility.showAlert(getActivity(), "TelriVia!", message);
	        AppCommon.storeBoolean(true, Constants.keyNotificationIntro);
		}
		
	}
	
	private void shareApp()
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("*/*");
		String shareBody = "Check out TelriVia app";
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, Constants.kSocialSharingText);
		sharingIntent.setType("image/png");
		Uri imageUri = Uri.parse("android.resource://com.example.mm/drawable/telrivia_share_icon");
		Log.i("imageUri", imageUri + "");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	public void onShareClick() 
	{
		String subJect = "Check out TelriVia app";

		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Constants.kSocialSharingText));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subJect);
		emailIntent.setType("message/rfc822");

		PackageManager pm = getActivity().getPackageManager();
		// Used only to ask the PackageManager which activities accept plain-text sends; it is
		// never started itself.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		
		// A new code is drawn on every share, overwriting the one kept from any earlier share.
		promotionCode = Utility.getRandomString(6);
		Intent openInChooser = Intent.createChooser(emailIntent, "Share with");

		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) 
		{
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			
			// Packages are matched by substring: an "android.email" match pins the chooser's base
			// email intent to that package, while twitter, mms and android.gm matches each get
			// their own labelled intent; all other packages are left out.
			if (packageName.contains("android.email")) 
			{
				emailIntent.setPackage(packageName);
			}
			else if (packageName.contains("twitter") || packageName.contains("mms") || packageName.contains("android.gm")) 
			{
				Intent shareIntent = new Intent();
				shareIntent.setComponent(new ComponentName(packageName,ri.activityInfo.name));
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The checks run in order, so a package whose name contains both "twitter" and
				// "mms" gets the Twitter text.
				if(packageName.contains("twitter"))
				{
					shareIntent.putExtra(Intent.EXTRA_TEXT, Constants.kTWSharingText + "\n" + "Promo code: " + promotionCode);
				}
				else if(packageName.contains("facebook"))
				{
					shareIntent.putExtra(Intent.EXTRA_TEXT, Constants.kFBSharingText + "\n" + "Promo code: " + promotionCode);
				}
				else if(packageName.contains("mms"))
				{
					shareIntent.putExtra(Intent.EXTRA_TEXT, Constants.kSocialSharingText + "\n" + "Promo code: " + promotionCode);
				}
				else if(packageName.contains("android.gm"))
				{
					// The Gmail intent gets HTML-parsed text, the subject, and the message/rfc822
					// type that replaces the text/plain set above.
					shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Constants.kSocialSharingText + "\n" + "Promo code: " + promotionCode ));
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, subJect);
					shareIntent.setType("message/rfc822");
				}
				// The package name serves as the source package, with the label and icon taken
				// from the resolved activity.
				intentList.add(new LabeledIntent(shareIntent, packageName,ri.loadLabel(pm), ri.icon));
			}
		}

		LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
		// The labelled intents are offered in the chooser alongside the targets of the base email
		// intent.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		// Request code 16 is what onActivityResult checks to record the promo code.
		startActivityForResult(openInChooser, 16); 
		
	}
	
	private class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Email opens the share chooser; phone contacts, Facebook and Twitter each take their
			// own path.
			switch (v.getId()) {
			case R.id.btn_email:
				onShareClick();
				break;
			case R.id.btn_phone_contact:
				openContactPage(InviteType.kPhone);
				break;
			case R.id.btn_facebook_contact:
				showContactFacebook();
				break;
			case R.id.btn_twitter_contact:
				inviteWithTwitter();
				break;
			default:
				break;
			}
		}
	};
	
	private void inviteWithTwitter()
	{
		// Three cases: a linked Parse Twitter account copies its token and secret into AppCommon
		// and opens contacts; otherwise a non-empty stored secret alone is enough to open
		// contacts; otherwise the login activity starts with request code 15.
		if( ParseTwitterUtils.isLinked( PFUser.getCurrentUser() ) ) {
			AppCommon.storeString(ParseTwitterUtils.getTwitter().getAuthToken(), "oauth_token");
			AppCommon.storeString(ParseTwitterUtils.getTwitter().getAuthTokenSecret(), "oauth_token_secret");
			openContactPage(InviteType.kTwitter);
		}else {
			if(AppCommon.getString("oauth_token_secret") != null && !AppCommon.getString("oauth_token_secret").isEmpty())
			{
				openContactPage(InviteType.kTwitter);
				
			}else{
				Intent intent = new Intent(getActivity(), ActivityTwitterLogin.class);
			    startActivityForResult(intent, 15);
			}
			
		}
	}
	private void openContactPage(InviteType inviteType)
	{
			
		    // The bundle is empty; the invite type travels through the FragmentContacts
		    // constructor instead.
		    Bundle args = new Bundle();
		    FragmentContacts fg = new FragmentContacts(inviteType);
			fg.setArguments(args);
			openFragment(fg,"FragmentContacts");
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Request 16 records the promo code and shows the intro without checking resultCode;
			// request 15 opens the Twitter contacts only on RESULT_OK.
			if(requestCode == 16)
			{
				ServiceManager.addPromoCode(promotionCode, "invitation", null);
				showNotificationsIntro();
			}
			else if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
	            openContactPage(InviteType.kTwitter);
	        }
	 }
	
	public void showContactFacebook() {
        // An existing session that is not closed is opened for reading if needed; with no session
        // or a closed one, a new session is made active and opened with the email permission. In
        // every path the app request is sent only once the session reports open.
        Session session = Session.getActiveSession();
 
        if (session != null && !session.isClosed()) {
        // If the session is not opened yet
            if (!session.isOpened()) {
                // Open session with a StatusCallback
                Session.OpenRequest  openRequest = new Session.OpenRequest(this)
                        .setCallback(new Session.StatusCallback() {
                            @Override
                            public void call(Session session, SessionState sessionState, Exception e) {
                                if (session.isOpened()) {
                                    Session.setActiveSession(session);
                                    FacebookService.sendShareAppRequest(null,getActivity(), null);
                                }
                            }
                        });
                session.openForRead(openRequest);
            } 
            else if(session.isOpened())
	      	{
            	FacebookService.sendShareAppRequest(null,getActivity(), null);
            }
        } else {
            // Start a new facebook session with read permission for email
            Session newsession = new Session(getActivity());
            Session.setActiveSession(newsession);
            newsession.openForRead(new Session.OpenRequest(this)
                    .setCallback(new Session.StatusCallback() {
                        @Override
                        public void call(Session session, SessionState state, Exception e) {
                            if (session.isOpened()) {
                                Session.setActiveSession(session);
                                FacebookService.sendShareAppRequest(null,getActivity(), null);
                            }
                        }
                    })
                    .setPermissions(Arrays.asList("email")));
        }
    }
}
