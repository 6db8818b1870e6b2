package com.pritelor.Services;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.dratavan.telrivia.R;
import com.pritelor.model.Contact;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Constants;
import com.pritelor.view.FragmentInvitation;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook friends of the active session, and app requests sent to them.
 */
public class FacebookService {

    /**
     * The handler gets the friends as a List of Contact (type kFacebook) on the main thread.
     */
    public static void getFacebookFriends(final ServiceHandler handler) {
        Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
            @Override
            public void onCompleted(List<GraphUser> users, Response response) {
                List<Contact> friends = new ArrayList<>();
                for (GraphUser user : users) {
                    Contact ct = new Contact();
                    ct.name = user.getName();
                    ct.socialId = user.getId();
                    ct.imageURL = AppCommon.context.getString(R.string.facebook_graph_url) + user.getId() + "/picture?width=100&height=100";
                    ct.type = FragmentInvitation.InviteType.kFacebook;
                    friends.add(ct);
                }
                handler.done(friends, response.getError());
            }
        }).executeAsync();
    }

    /**
     * Sends an app request to the given Facebook user; with a null id the user picks the
     * recipients. The handler, when given, gets the dialog's values and error.
     */
    public static void sendShareAppRequest(String facebookUserId, Activity activity, final ServiceHandler handler) {
        Bundle params = new Bundle();
        params.putString("message", Constants.kFBSharingText);
        if (facebookUserId != null) {
            params.putString("to", facebookUserId);
        }

        WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (handler != null) {
                            handler.done(values, error);
                        }
                    }
                })
                .build();
        requestsDialog.show();
    }
}
