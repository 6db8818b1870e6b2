/*
 * Runs the app's main screen: a left sliding menu with the signed-in user's profile and a page
 * list, a bottom bar of three tab buttons, and one container whose fragment is swapped for each
 * page. onCreate builds the menu and registers a local receiver that redraws the profile. It then
 * wires the views and subscribes the user's PubNub channel before filling in the profile, so the
 * current user is set before it is read. Incoming channel messages are rebroadcast locally for the
 * chat screens, and logout and onDestroy undo the receiver and channel subscriptions.
 */
package com.pritelor.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.pritelor.Services.TwitterService;
import com.pritelor.adapter.AdapterLeftFunction;
import com.pritelor.chat.PubNubManager;
import com.pritelor.chat.PubnubHandler;
import com.pritelor.parse.PushHandler;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.ImageManager;
import com.pritelor.utilities.UserManager;
import com.pritelor.utilities.Utility;
import com.pritelor.view.customview.BaseFragment;
import com.facebook.Session;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telrivia.manager.StickerManager;

import java.util.List;

/**
 * Also acts as the billing handler, but of the billing callbacks only onBillingInitialized does
 * anything, loading owned purchases once the processor is ready.
 */
public class MainActivity extends FragmentActivity implements BillingProcessor.IBillingHandler {

    /**
     * Built in onCreate from R.layout.menu, which holds the profile views and the page list that
     * initView and displayUserInfo look up through it rather than through the activity.
     */
    public SlidingMenu mSlidingMenu;

    ListView lvLeftFunction;
    LinearLayout ln_search;
    EditText ed_search;

    /**
     * Rows are identified by their display text, compared against string resources in the item
     * click listener and in switchPage.
     */
    AdapterLeftFunction mAdapterLeftFunction;
    FragmentManager mFragmentManager;
    /**
     * Overwritten by every open*Page method with a fresh transaction that is committed at once, so
     * it never holds pending work between calls.
     */
    FragmentTransaction fragmentTransaction;
    /**
     * Ids passed to switchTab; TAB_UNKNOWN matches none of the three buttons, so passing it leaves
     * every tab shown unselected.
     */
    public static final int TAB_UNKNOWN = -1;
    public static final int TAB_CONTACTS = 0;
    public static final int TAB_CHAT = 1;
    public static final int TAB_CONFIG = 2;
    BillingProcessor bp;
    // The user's own PubNub channel, subscribed in initServices
    private String mMyChannel;
    private static final String TAG = "Android BillingService";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_content);
        // Pan the content when the soft keyboard opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        getWindow().setBackgroundDrawableResource(R.drawable.bg_app);

        // Left-side menu that can be dragged open from anywhere on the screen, leaving an offset
        // strip of content visible and fading that content by 0.35 while open.
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mSlidingMenu.setVerticalFadingEdgeEnabled(false);
        mSlidingMenu.setVerticalScrollBarEnabled(true);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setMenu(R.layout.menu);
        // Invalidates the options menu each time the sliding menu closes.
        mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            public void onClose() {
                supportInvalidateOptionsMenu();
            }
        });
        mFragmentManager = getSupportFragmentManager();


        // The receiver stays registered for the activity's lifetime; it is removed in onDestroy
        // and again on the logout path.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mReceiver, new IntentFilter(Constants.EventRefreshUserProfile));
        // initView opens the messages page and so needs the tab buttons from setContentView;
        // initServices assigns UserManager.currentUser and displayUserInfo reads it, so those two
        // must stay in this order.
        initView();
        initServices();
        displayUserInfo();

        // Passes null as the completion argument, so nothing here reacts when the paid sticker
        // packages finish downloading.
        StickerManager.get().downloadMyPaidPackages(this, null);

        // The processor reports back through this class's IBillingHandler methods, and
        // onBillingInitialized uses bp, which is only assigned here.
        bp = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);


    }


    /**
     * Fills the menu's name, status and avatar from UserManager.currentUser; runs at startup and
     * again on every profile refresh broadcast.
     */
    private void displayUserInfo() {
        final ImageView img_avatar = (ImageView) mSlidingMenu.findViewById(R.id.img_profile_user);
        final TextView tv_name = (TextView) mSlidingMenu.findViewById(R.id.tv_profile_user_name);
        final TextView tv_status = (TextView) mSlidingMenu.findViewById(R.id.tv_profile_status);

        tv_name.setText(UserManager.currentUser.getDisplayName());
        tv_status.setText(UserManager.currentUser.getStatus());


        String url = UserManager.currentUser.getThumbUrl();
        // The avatar is fetched by ImageManager, and the callback puts the downloaded bitmap into
        // the same captured ImageView.
        ImageManager.displayImage(url, img_avatar, new CompletionHandler() {
            @Override
            public void downloadImageComplete(Bitmap image) {
                img_avatar.setImageBitmap(image);
            }
        });
    }

    /**
     * Registers the push channel with the application context, then subscribes to a PubNub channel
     * named by Base64-encoding the current user's objectId, so each user listens on a channel
     * derived from their own id.
     */
    private void initServices() {
        PushHandler.setupPushChannel(getApplicationContext());
        // Init pubnub
        UserManager.currentUser = (PFUser) PFUser.getCurrentUser();
        mMyChannel = Utility.encodeBase64(UserManager.currentUser.getObjectId());
        PubNubManager.getInstance().subcribeChannel(mMyChannel,
                new PubnubHandler() {
            @Override
            public void receiveMessage(String message) {
                // Every message arriving on the user's channel is handed to pushMessage, which
                // relays it to the rest of the app.
                pushMessage(message);
            }

        });

    }

    /**
     * Sends the same text twice over the local broadcast manager, under ReceiveMessageEvent and
     * UpdateLatestMessageEvent, both with the extra key "message", which any receiver must read.
     */
    private void pushMessage(String message) {
        Intent intent = new Intent(Constants.ReceiveMessageEvent);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        Intent nintent = new Intent(Constants.UpdateLatestMessageEvent);
        nintent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(nintent);
    }

    /**
     * Looks up the menu list and bottom tab buttons, gives all three tabs and the edit-profile
     * button a shared click handler, and binds the page adapter.
     */
    private void initView() {
        lvLeftFunction = (ListView) mSlidingMenu.findViewById(R.id.lvMenuList);

        findViewById(R.id.buttonChat).setOnClickListener(new MyOnClick());
        findViewById(R.id.buttonContacts).setOnClickListener(new MyOnClick());
        findViewById(R.id.buttonConfigure).setOnClickListener(new MyOnClick());

        Button btn_edit_profile = (Button) mSlidingMenu.findViewById(R.id.btn_edit_profile);
        btn_edit_profile.setOnClickListener(new MyOnClick());

        ln_search = (LinearLayout) findViewById(R.id.ln_search);
        ed_search = (EditText) findViewById(R.id.ed_search);
        ed_search.setGravity(Gravity.CENTER);

        mAdapterLeftFunction = new AdapterLeftFunction(this);
        // Shows the three-tab bar and records the row. A Logout row only opens the confirmation
        // dialog and leaves the menu open; any other row switches the page and then closes the
        // menu.
        lvLeftFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                findViewById(R.id.linearLayout_3_tab).setVisibility(View.VISIBLE);
                String currentRow = mAdapterLeftFunction.getItem(position);
                mPageIndex = position;
                if (currentRow.equals(getString(R.string.Logout))) {
                    logout();
                } else {
                    switchPage(position);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler is created inside runOnUiThread, so the toggle runs on
                            // the main thread 300 ms later, animated; the null check skips it if
                            // the menu field is cleared by then.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (mSlidingMenu != null) {
                                        mSlidingMenu.toggle(true);
                                    }
                                }
                            }, 300);
                        }
                    });

                }
            }
        });

        lvLeftFunction.setAdapter(mAdapterLeftFunction);


        // Open Firstpage at Startup
        openMessagesPage();
    }

    /**
     * Last menu position clicked; it is written by the item click listener and read nowhere in
     * this class.
     */
    private int mPageIndex = 0;

    /**
     * Clears all tab highlights, then picks a page by the row's text. For the People row,
     * switchTab(-1) clears the tabs, switchTab(0) highlights Contacts and the friends page opens.
     * Sticker market, notifications and invitation rows leave no tab highlighted. The Invitation
     * test stands apart from the else-if chain, and a row that matches nothing changes only the
     * highlighting.
     */
    void switchPage(int pageIndex) {
        String currentRow = mAdapterLeftFunction.getItem(pageIndex);
        switchTab(TAB_UNKNOWN);
        if (currentRow.equals(getString(R.string.Settings))) {
            switchTab(TAB_CONFIG);
            openProfilePage();
        } else if (currentRow.equals(getString(R.string.People))) {
            switchTab(TAB_CONTACTS);
            openFriendsPage();
        } else if (currentRow.equals(getString(R.string.Messages))) {
            switchTab(TAB_CHAT);
            openMessagesPage();
        } else if (currentRow.equals(getString(R.string.StickerMarket))) {
            openStickerMarketPage();
        } else if (currentRow.equals(getString(R.string.Notifications))) {
            openNotificationsPage();
        }
        if (currentRow.equals(getString(R.string.Invitation))) {
            openInvitationPage();
        }
    }

    /**
     * Redraws the profile in the menu whenever an EventRefreshUserProfile broadcast arrives, such
     * as after the user edits their details.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            displayUserInfo();
        }

    };


    /**
     * Clears the user data held by UserManager and stores false under the walk-through key.
     */
    private void removeUserData() {
        UserManager.resetData();
        AppCommon.storeBoolean(false, Constants.keyWalkThrough);
    }

    /**
     * Asks for confirmation first; the positive button tears down the session and opens
     * SetupPageActivity with a fade, while the negative button just dismisses the dialog.
     */
    private void logout() {
        new AlertDialog.Builder(this)
                .setTitle("Confirmation")
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the Facebook session and clears its token only when one is
                        // active.
                        if (Session.getActiveSession() != null) {
                            Session.getActiveSession().closeAndClearTokenInformation();
                        }

                        // Back to login page
                        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(mReceiver);
                        // Reads the current user, so it goes before logOut.
                        PushHandler.UnsubcribePushChannel(MainActivity.this);
                        PFUser.logOut();
                        removeUserData();

                        // Unsubcribe channel
                        BaseFragment fragment = getVisibleFragment();
                        if (fragment instanceof FragmentNewChat) {
                            PubNubManager.getInstance().unsubcribeChannel(((FragmentNewChat) fragment).onChattingChannel);
                        }
                        TwitterService.resetTokenKeys();
                        // Finishing the activity leads to onDestroy, which unregisters the
                        // receiver again, unsubscribes mMyChannel and releases the billing
                        // processor.
                        finish();
                        startActivity(new Intent(MainActivity.this, SetupPageActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Like the other open*Page methods, replaces whatever is in frame_container with a new
     * fragment tagged by its class's simple name and commits at once, without adding a back stack
     * entry.
     */
    private void openNotificationsPage() {
        fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, new FragmentNotifications(), FragmentNotifications.class.getSimpleName());
        fragmentTransaction.commit();
    }

    private void openStickerMarketPage() {
        fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, new FragmentStickerPackages(true), FragmentStickerPackages.class.getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * The only page opener that also sets the tab highlight, so the startup call from initView
     * leaves the Chat tab selected.
     */
    private void openMessagesPage() {
        fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, new FragmentMessage(), FragmentMessage.class.getSimpleName());
        fragmentTransaction.commit();
        switchTab(TAB_CHAT);
    }

    private void openFriendsPage() {
        fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, new FragmentFriends(), FragmentFriends.class.getSimpleName());
        fragmentTransaction.commit();
    }

    private void openInvitationPage() {
        fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, new FragmentInvitation(), FragmentInvitation.class.getSimpleName());
        fragmentTransaction.commit();
    }

    private void openProfilePage() {
        fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, new FragmentProfile(), FragmentProfile.class.getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * Walks the manager's fragments in list order and returns the first non-null one whose
     * user-visible hint is true. It casts that fragment, so every fragment reached this way must
     * extend BaseFragment, and returns null when none qualifies.
     */
    public BaseFragment getVisibleFragment() {
        FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.getUserVisibleHint()) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }


    @Override
    public void onBackPressed() {
        // Default back handling runs before the lookup, so getVisibleFragment sees the fragments
        // as they stand after the back press.
        super.onBackPressed();
        BaseFragment visible = getVisibleFragment();
        if (visible instanceof FragmentMessage) {
        } else if (visible instanceof FragmentFriends) {
        } else if (visible instanceof FragmentProfile) {
        } else if (visible instanceof FragmentInvitation) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver and drops the user's PubNub subscription so no more messages reach
        // this instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        // The next MainActivity, or the next user after a logout, subscribes its own channel.
        PubNubManager.getInstance().unsubcribeChannel(mMyChannel);
        // Releases the billing processor only if onCreate got far enough to create it.
        if (bp != null) {
            bp.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Shared by the three tab buttons and the edit-profile button and dispatched by view id; it
     * holds no state, so separate instances behave the same. Edit profile opens the profile page
     * without changing which tab is highlighted.
     */
    private class MyOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.buttonContacts:
                    switchTab(TAB_CONTACTS);
                    openFriendsPage();
                    break;
                case R.id.buttonChat:
                    switchTab(TAB_CHAT);
                    openMessagesPage();
                    break;
                case R.id.buttonConfigure:
                    switchTab(TAB_CONFIG);
                    openProfilePage();
                    break;
                case R.id.img_btn_left:
                    mSlidingMenu.toggle();
                    break;
                case R.id.btn_edit_profile:
                    openProfilePage();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Resets all three buttons to a transparent background, their plain icon and white text, then
     * styles only the matching one as selected. For example, TAB_CONFIG (2) gives Configure the
     * selected background, icon and text color, and TAB_UNKNOWN (-1) leaves all three plain.
     */
    private void switchTab(int currentTab) {

        findViewById(R.id.buttonChat).setBackgroundResource(
                android.R.color.transparent);
        ((Button) findViewById(R.id.buttonChat))
                .setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.drawable.ic_chat), null, null);
        ((Button) findViewById(R.id.buttonChat)).setTextColor(getResources()
                .getColor(android.R.color.white));

        findViewById(R.id.buttonContacts).setBackgroundResource(
                android.R.color.transparent);
        ((Button) findViewById(R.id.buttonContacts))
                .setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.drawable.ic_contact), null, null);
        ((Button) findViewById(R.id.buttonContacts))
                .setTextColor(getResources()
                        .getColor(android.R.color.white));

        findViewById(R.id.buttonConfigure).setBackgroundResource(
                android.R.color.transparent);
        ((Button) findViewById(R.id.buttonConfigure))
                .setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(R.drawable.ic_configure), null, null);
        ((Button) findViewById(R.id.buttonConfigure))
                .setTextColor(getResources()
                        .getColor(android.R.color.white));

        // Highlight the selected tab
        if (currentTab == TAB_CONTACTS) {
            findViewById(R.id.buttonContacts).setBackgroundResource(
                    R.drawable.bkg_selected_bottom);
            ((Button) findViewById(R.id.buttonContacts))
                    .setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                            .getDrawable(R.drawable.ic_contact_selected), null, null);
            ((Button) findViewById(R.id.buttonContacts))
                    .setTextColor(getResources().getColor(R.color.tab_text_selected));
        } else if (currentTab == TAB_CHAT) {
            findViewById(R.id.buttonChat).setBackgroundResource(
                    R.drawable.bkg_selected_bottom);
            ((Button) findViewById(R.id.buttonChat))
                    .setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                            .getDrawable(R.drawable.ic_chat_selected), null, null);
            ((Button) findViewById(R.id.buttonChat)).setTextColor
                    (getResources().getColor(R.color.tab_text_selected));

        } else if (currentTab == TAB_CONFIG) {
            findViewById(R.id.buttonConfigure).setBackgroundResource(
                    R.drawable.bkg_selected_bottom);
            ((Button) findViewById(R.id.buttonConfigure))
                    .setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                            .getDrawable(R.drawable.ic_configure_selected), null, null);
            ((Button) findViewById(R.id.buttonConfigure))
                    .setTextColor(getResources().getColor(R.color.tab_text_selected));

        }
    }


    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    /**
     * Called by the processor once it is ready; it reloads the user's owned purchases from Google
     * Play into the processor.
     */
    @Override
    public void onBillingInitialized() {
        bp.loadOwnedPurchasesFromGoogle();
    }
}
