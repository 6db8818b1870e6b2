/*
 * Holds only string constants. Each value is a column name, type key or text that other code
 * passes to queries and objects, so the value, not the constant's name, must match the stored
 * data. Constants of different classes may share a value, such as "fromUser", "type" or
 * "thumbSize"; they are separate fields, so changing one leaves the others unchanged.
 */
package com.pritelor.utilities;

/**
 * Parse column names and values of the app's schema, plus a few texts. Some columns are also
 * named by literals elsewhere and must keep these values: objectId, verificationPhone,
 * verificationCode, channelLastUpdate and stickerIsFree.
 */
public class Strings {

    /**
     * Not placed under any class group: every Parse object carries an objectId column.
     */
    public static final String objectId = "objectId";

    // PFUser
    public static final String userDisplayName = "displayName";
    /**
     * Same value as verificationPhone, so the user and verification classes both name their column
     * phoneNumber.
     */
    public static final String userPhoneNumber = "phoneNumber";
    public static final String userVerifyNumber = "verifyNumber";
    public static final String userAllowSearch = "allowSearch";
    public static final String userStatus = "status";
    public static final String userSearchName = "searchName";
    public static final String userLastLogin = "lastLogin";
    public static final String userDevices = "devices";
    public static final String userProfileImage = "profileImage";
    public static final String userBigPhoto = "bigPhoto";

    // PFVerification
    public static final String verificationPhone = "phoneNumber";
    public static final String verificationCode = "verificationCode";

    // PFFavorite
    public static final String favoriteFromUser = "fromUser";
    /**
     * favoriteFromUser and favoriteToUser share their values with activityFromUser and
     * activityToUser.
     */
    public static final String favoriteToUser = "toUser";

    // PFActivity
    public static final String activityContent = "content";
    public static final String activityFromUser = "fromUser";
    public static final String activityToUser = "toUser";
    public static final String activityRelatedObject = "relatedObject";
    /**
     * Same value as messageType, so both classes read a column named type.
     */
    public static final String activityType = "type";
    /**
     * Same text as pushTypeFriendRequest, though one sits with the activity values and the other
     * with the push values.
     */
    public static final String activityTypeKeyFriendRequest = "friendRequest";
    public static final String activityTypeKeyFriend = "friend";
    public static final String activityTypeKeyRejected = "rejected";

    // PFChannel
    public static final String channelName = "name";
    public static final String channelLastUpdate = "lastUpdate";
    public static final String channelLastUserUpdate = "lastUserUpdate";
    public static final String channelRecipientRead = "recipientRead";
    /**
     * channelSender and channelRecipient have the same values as messageSender and
     * messageRecipient.
     */
    public static final String channelSender = "sender";
    public static final String channelRecipient = "recipient";
    public static final String channelLatestMessage = "latestMessage";

    // PFMessage
    public static final String messageContent = "content";
    public static final String messageHTMLContent = "htmlContent";
    public static final String messagePercentUpload = "percentUpload";
    public static final String messageSenderName = "senderName";
    public static final String messageSenderImage = "senderImage";
    /**
     * The constant's name differs from its value: the column is messageId.
     */
    public static final String messageSpecialId = "messageId";
    public static final String messageSelfDestruction = "selfDestruction";
    public static final String messageSender = "sender";
    public static final String messageRecipient = "recipient";
    public static final String messageSentAt = "sentAt";
    public static final String messageType = "type";
    public static final String messagePhoto = "photo";
    public static final String messageThumb = "thumb";
    public static final String messageLifeTime = "lifeTime";
    public static final String messageOnSending = "onSending";
    public static final String messageTextToImage = "textToImage";
    /**
     * stickerThumbSize has this same value.
     */
    public static final String messageThumbSize = "thumbSize";
    public static final String messageSeen = "seen";
    public static final String messageSeenAt = "seenAt";

    // PFSticker and PFStickerPackage
    public static final String stickerName = "name";
    public static final String stickerThumbImage = "thumbImage";
    public static final String stickerBigImage = "bigImage";
    /**
     * The value is packageId, the same name as DBSticker's packageId field, though the constant is
     * called stickerPackId.
     */
    public static final String stickerPackId = "packageId";
    public static final String stickerThumbSize = "thumbSize";
    public static final String stickerPrice = "price";
    public static final String stickerInAppId = "inAppId";
    /**
     * The column is free, not isFree.
     */
    public static final String stickerIsFree = "free";

    // PFNotification type
    public static final String notificationTypePromoCode = "promoCode";

    // Push "type" values
    public static final String pushTypeMessage = "message";
    /**
     * Same text as activityTypeKeyFriendRequest.
     */
    public static final String pushTypeFriendRequest = "friendRequest";
    /**
     * Its text differs from activityTypeKeyFriend, which is friend.
     */
    public static final String pushTypeAcceptFriendRequest = "acceptFriendRequest";

    // Texts
    public static final String restoringDialog = "Restoring...";
}
