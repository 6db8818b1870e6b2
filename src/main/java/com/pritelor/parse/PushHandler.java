/*
 * Manages Parse push notifications sent to users through one channel per user, named user_ plus
 * the user's object id. setupPushChannel subscribes this installation to the logged-in user's
 * channel once and records that in shared preferences, and UnsubcribePushChannel undoes both.
 * sendPush builds an alert text and sends it as two pushes, one to the recipient's Android
 * installations and one to their iOS installations. The registered_push flag links the two setup
 * calls: unsubscribe must clear it, or the next setup call would skip subscribing.
 */
package com.pritelor.parse;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.Strings;
import com.pritelor.utilities.UserManager;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler {
	
	public static final String PREFS_NAME ="MyPrefsFile";
	
	public static void setupPushChannel(Context ctx){
		
		// Restore preferences
		final SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
		// The flag is set only after the installation save succeeds, so a failed save leaves it
		// false and the subscription is tried again on the next call.
		boolean bRegistered = settings.getBoolean("registered_push", false);
		if(!bRegistered){
			ParseUser user = ParseUser.getCurrentUser();
			// Needs a logged-in Parse user; the name has to match getChannel and
			// UnsubcribePushChannel.
			String channel = "user_" + user.getObjectId();
			ParsePush.subscribeInBackground(channel);
			ParseInstallation.getCurrentInstallation().saveInBackground(
	            new SaveCallback() {
	                @Override
	                public void done(ParseException e) {
	                    if (e == null) {
	                    	  SharedPreferences.Editor editor = settings.edit();
	                          editor.putBoolean("registered_push", true);
	                          editor.commit();	                        
	                    }
	                }
	            });	
		}				
	}
	/**
	 * Get channel
	 */
	public static String getChannel(PFUser user){
		// Same channel format as setupPushChannel, so sendPush reaches the installations that user
		// subscribed.
		return "user_"+ user.getObjectId();
	}
	
	public static void sendPush(String type, String message,
			String iconUrl, PFUser toUser,String pushObjectID) {
		try {
			// For message pushes the iconUrl argument carries the message type: image, text, or
			// anything else, which is treated as a sticker. For example, text with preview on
			// turns "hi" into "<display name> : hi", and with preview off into "<display name>
			// sent you a message".
			if (type.equals(Strings.pushTypeMessage)) {
				if (iconUrl.equals(Constants.messageTypeImage)) {
					message = UserManager.currentUser.getDisplayName() + " sent you an image";
				} else if (iconUrl.equals(Constants.messageTypeText)) {
					if (AppCommon
							.getBoolean(Constants.keyMessagePreview) == true) {
						message = UserManager.currentUser.getDisplayName() + " : " + message;
					} else {
						message = UserManager.currentUser.getDisplayName() + " sent you a message";
					}
				} else {
					message = UserManager.currentUser.getDisplayName() + " sent you a sticker";
				}
			}
			else if (type.equals(Strings.pushTypeFriendRequest)) {
					message = String.format(
							Constants.kFormatSendFriendRequest,
							UserManager.currentUser.getDisplayName());
			}
			else if (type.equals(Strings.pushTypeAcceptFriendRequest)) {
					message = String.format(
							Constants.kFormatFriendRequestAccepted,
							UserManager.currentUser.getDisplayName());
			}
			String channel = getChannel(toUser);
			// Obtain an instance of a Parse Installation query
			ParseQuery<ParseInstallation> androidQuery = ParseInstallation.getQuery();
			androidQuery.whereEqualTo("channels", channel);
			JSONObject androidData = new JSONObject();
			androidData.put("type", type);
			androidData.put("action", "com.dratavan.telrivia");
			androidData.put("to_user", toUser.getObjectId());
			androidData.put("push_object_id", pushObjectID);
			androidData.put("alert", message);
			// The Android payload carries the type, recipient and push object id next to the alert
			// text.
			androidQuery.whereEqualTo("deviceType", "android");
			ParsePush androidPush = new ParsePush();
			androidPush.setData(androidData);
			androidPush.setQuery(androidQuery);
			androidPush.sendInBackground();
			
			// iOS installations on the same channel get a separate payload that also asks for a
			// badge increment and a named sound.
			JSONObject iOSData = new JSONObject();
			iOSData.put("alert", message);
			iOSData.put("badge", "Increment");
			iOSData.put("type", type);
			iOSData.put("sound","telrivia.caf");
			iOSData.put("to_user", toUser.getObjectId());
			iOSData.put("push_object_id", pushObjectID);
			ParseQuery<ParseInstallation> iOSQuery = ParseInstallation.getQuery();
			iOSQuery.whereEqualTo("channels", channel);
			iOSQuery.whereEqualTo("deviceType", "ios");

			// Alert the user
			ParsePush iOSPush = new ParsePush();
			iOSPush.setData(iOSData);
			iOSPush.setQuery(iOSQuery);
			iOSPush.sendInBackground();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same "user_<objectId>" name as setupPushChannel. The installation is saved so the
	 * removed subscription is stored, and the flag is cleared so the next user's channel is subscribed.
	 */
	public static void UnsubcribePushChannel(Context ctx){
		// Must run while the user is still logged in, since the channel name comes from the
		// current user's object id.
		ParseUser user = ParseUser.getCurrentUser();
		String channel = "user_" + user.getObjectId();
		ParsePush.unsubscribeInBackground(channel);
		ParseInstallation.getCurrentInstallation().saveInBackground();
		ctx.getSharedPreferences(PREFS_NAME, 0).edit().putBoolean("registered_push", false).commit();
	}	
}
