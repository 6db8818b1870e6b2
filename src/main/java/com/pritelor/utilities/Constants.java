/*
 * Holds the app's shared constant values: preference keys, date patterns, message type strings,
 * format strings for String.format, sharing texts, pixel sizes and local broadcast actions. The
 * storage path and the screen width are computed once, when the class is first loaded. The default
 * avatar is a mutable static that TelriviaApplication fills in onCreate.
 */
package com.pritelor.utilities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;

public class Constants {

    /**
     * Chooses AdapterUser's row mode. kFriendRequest shows accept and reject buttons, kAddFriend
     * shows the pending label for users with a pending request, and kFriend shows neither.
     */
    public enum UserKindOf {
        kFriend, kAddFriend, kFriendRequest
    }

    // Folder of the app on external storage; saved photos go here.
    public static final String PATH_STORE_APP = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/TelriVia";

    // Preference keys
    public static final String keyLifeTime = "life_time";
    public static final String keySelfDestruction = "self_destruction";
    public static final String keyTextToImage = "text_to_image";
    public static final String keyAutoSaveImage = "auto_save_image";
    public static final String keyMessagePreview = "message_preview";
    public static final String keyOnOffPasscode = "on_off_passcode";
    public static final String keyPasscode = "passcode";
    public static final String keyOnTakingImage = "on_taking_image";
    public static final String keyWalkThrough = "walk_through";
    public static final String keyNotificationIntro = "notification_intro";
    public static final String keyPhoneNumber = "phone_number";
    public static final String keySMSVerifyCode = "sms_verify_code";

    // Date patterns
    public static final String messageLatestFormat = "MMM d, HH:mm";
    /**
     * Day comes before month, both padded to two digits. HH in these patterns is the 24-hour
     * clock, so half past two in the afternoon shows as 14:30.
     */
    public static final String messageDisplayDateSend = "dd/MM/yyyy";
    public static final String messageDisplayTimeSend = "HH:mm";
    public static final String messageDateFormat = "EEEE, MMMM d, yyyy";

    // Message types
    public static final String messageTypeText = "text";
    public static final String messageTypeImage = "image";
    public static final String messageTypeHTML = "html";
    public static final String messageTypeSticker = "sticker";
    public static final String messageTypeUpdateImage = "updateImage";
    public static final String messageTypeUpdateSeen = "updateSeen";

    public static final String SEND_A_PHOTO = "Sent a photo";
    public static final String SEND_A_STICKER = "Sent a sticker";

    public static final int kMessageThumbWidth = 300;
    // Seconds
    public static final int defaultMessageLifeTime = 60;
    public static final int defaultSelfDestructionCheckingInterval = 5;

    // Formats
    public static final String kFormatSendFriendRequest = "%s sent you a friend request";
    /**
     * The %s takes one string, so formatting with a display name puts that name before "sent you a
     * friend request".
     */
    public static final String kFormatFriendRequestAccepted = "%s accepted your friend request";
    /**
     * %d needs an integer argument: formatting with 3 gives "Pending requests (3)", and a String
     * argument would throw.
     */
    public static final String kFormatPendingFriendRequest = "Pending requests (%d)";
    public static final String kSMSFormat = "Your TelriVia verification code is %s";

    // Parameters of the cloud function "inviteWithTwilio"
    public static final String kJsonMessage = "message";
    public static final String kJsonPhoneNumber = "phoneNumber";

    public static final String kInviteSMSMessage = "Join me on TelriVia, the chat app with stickers and self-destructing messages!";
    public static final String kSocialSharingText = "Check out TelriVia, the chat app with stickers and self-destructing messages!";
    /**
     * Same wording as the general and Facebook texts, except that the app name is a hashtag.
     */
    public static final String kTWSharingText = "Check out #TelriVia, the chat app with stickers and self-destructing messages!";
    public static final String kFBSharingText = "Check out TelriVia, the chat app with stickers and self-destructing messages!";

    public static final String kUserStatusDefault = "Hey there! I am using TelriVia.";
    public static final String kUserPicture = "picture.png";
    public static final String kPhotoExtendsion = "photo.png";

    // Pixels
    public static final int kUserIconSize = 100;
    /**
     * Taken once from the system display metrics when the class loads. It stays fixed even if the
     * screen size changes later, such as on rotation.
     */
    public static final int kScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    // The default avatar, set when the app starts.
    public static Bitmap userAvatarBitmap;

    // Local broadcast actions
    public static final String EventRefreshUserProfile = "com.dratavan.telrivia.EventRefreshUserProfile";
    /**
     * A receiver registered for one of these actions only gets intents sent with the identical
     * string, so senders and receivers must both use these constants.
     */
    public static final String ReceiveMessageEvent = "com.dratavan.telrivia.ReceiveMessageEvent";
    public static final String UpdateLatestMessageEvent = "com.dratavan.telrivia.UpdateLatestMessageEvent";
}
