/*
 * Wraps the app's Parse backend calls: setup, user accounts and phone verification, chat channels
 * and messages, friend requests, sticker packages and promo codes, favorites and notifications.
 * Each public method builds a query or object, runs it in the background and reports through a
 * ParseHandler whose done receives a result and an error; a few methods pass a Boolean and a
 * message instead. Several methods read or update static caches in UserManager and AppCommon, so
 * setupParse must run first, and many calls assume a logged-in current user. Conversations use two
 * kinds of rows: one PFChannel per user pair holds the latest preview and read state, while
 * PFMessage rows hold the messages, matched by sender and recipient ids in either direction.
 */
package com.pritelor.parse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dratavan.telrivia.R;
import com.pritelor.parsemodels.PFActivity;
import com.pritelor.parsemodels.PFChannel;
import com.pritelor.parsemodels.PFFavorite;
import com.pritelor.parsemodels.PFMessage;
import com.pritelor.parsemodels.PFNotification;
import com.pritelor.parsemodels.PFPromoCode;
import com.pritelor.parsemodels.PFPurchased;
import com.pritelor.parsemodels.PFSharing;
import com.pritelor.parsemodels.PFSticker;
import com.pritelor.parsemodels.PFStickerPackage;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.parsemodels.PFVerification;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.Strings;
import com.pritelor.utilities.UserManager;
import com.pritelor.utilities.Utility;
import com.chatpp.appkeys.AppKeys;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state; its only field is the static page size litmitMessages.
 */
public class ServiceManager {

	public static void setupParse(Context context) {

		// Add your initialization code here
		Parse.initialize(context, AppKeys.ParseApplicationId, AppKeys.ParseClientKey);
		// The installation is saved without a callback, so setup does not wait for it.
		ParseInstallation.getCurrentInstallation().saveInBackground();

		// Registering the subclasses lets queries return PFUser, PFMessage and the other model
		// types, which is what makes casts such as the PFSharing one below work.
		ParseObject.registerSubclass(PFUser.class);
		ParseObject.registerSubclass(PFMessage.class);
		ParseObject.registerSubclass(PFChannel.class);
		ParseObject.registerSubclass(PFSharing.class);
		ParseObject.registerSubclass(PFSticker.class);
		ParseObject.registerSubclass(PFStickerPackage.class);
		ParseObject.registerSubclass(PFActivity.class);
		ParseObject.registerSubclass(PFPurchased.class);
		ParseObject.registerSubclass(PFVerification.class);
		ParseObject.registerSubclass(PFFavorite.class);
		ParseObject.registerSubclass(PFPromoCode.class);
		ParseObject.registerSubclass(PFNotification.class);

		// Prepares the Facebook and Twitter login helpers so that loginWithFacebook can be used
		// later.
		ParseFacebookUtils.initialize(AppKeys.FacebookId);
		ParseTwitterUtils.initialize(AppKeys.TwitterConsumerKey, AppKeys.TwitterSecretKey);

		// Fetches the sharing row asynchronously; AppCommon.sharingItem keeps its old value until
		// the fetch returns, and becomes null if no row is found or the query fails.
		ServiceManager.getSharingItem(new ParseHandler() {

			@Override
			public void done(Object object, ParseException exception) {
				AppCommon.sharingItem = (PFSharing) object;

			}
		});

	}

	/**
	 * Looks up a user by exact username and hands back only the email string; when no user
	 * matches, the handler gets null with the query error.
	 */
	public static void getUserEmail(String userName, final ParseHandler handler) {
		ParseQuery<ParseUser> query = PFUser.getQuery();
		query.whereEqualTo("username", userName);

		query.getFirstInBackground(new GetCallback<ParseUser>() {

			@Override
			public void done(ParseUser object, ParseException error) {
				if (object != null) {
					handler.done(object.getEmail(), null);
				} else {
					handler.done(null, error);
				}
			}
		});
	}

	/**
	 * Reports whether a username or email is already taken, matching either the lowercased search
	 * name or an email equal to the given one. Example: checkUser("Ann", email) finds a user whose
	 * search name is "ann" or whose email equals that value. The not-found error becomes a null
	 * error, so a free name and email give (null, null) and a taken one gives (user, null); other
	 * errors pass through.
	 */
	public static void checkUser(String userName, String email, final ParseHandler handler) {
		ParseQuery<ParseUser> _pEmailQuery = PFUser.getQuery();
		_pEmailQuery.whereEqualTo("email", email);

		ParseQuery<ParseUser> _pUserNameQuery = PFUser.getQuery();
		// The lowercased name is compared with the search-name column, which createUser and
		// updateUserProfile also store lowercased, so the check is case-insensitive.
		_pUserNameQuery.whereEqualTo(Strings.userSearchName, userName.toLowerCase());

		List<ParseQuery<ParseUser>> queries = new ArrayList<ParseQuery<ParseUser>>();
		queries.add(_pUserNameQuery);
		queries.add(_pEmailQuery);

		ParseQuery<ParseUser> query = ParseQuery.or(queries);

		query.getFirstInBackground(new GetCallback<ParseUser>() {

			@Override
			public void done(ParseUser user, ParseException exception) {
				handler.done(user, exception != null && exception.getCode() == ParseException.OBJECT_NOT_FOUND ? null : exception);
			}
		});
	}

	/**
	 * Same name check as checkUser without the email branch; a name nobody uses gives (null,
	 * null).
	 */
	public static void checkUserName(String userName, final ParseHandler handler) {
		ParseQuery<ParseUser> _pUserNameQuery = PFUser.getQuery();
		_pUserNameQuery.whereEqualTo(Strings.userSearchName, userName.toLowerCase());
		_pUserNameQuery.getFirstInBackground(new GetCallback<ParseUser>() {

			@Override
			public void done(ParseUser user, ParseException exception) {
				handler.done(user, exception != null && exception.getCode() == ParseException.OBJECT_NOT_FOUND ? null : exception);
			}
		});
	}

	/**
	 * Lists users who allowed search, excluding the current user and, when the UserManager.friends
	 * cache is loaded, the friends in it, sorted by search name. Pages are 1-based and hold 1000
	 * users: page 1 skips 0 and page 3 skips 2000. A logged-in current user is required.
	 */
	public static void getUsers(int page, final ParseHandler handler) {
		ParseQuery<ParseUser> query = PFUser.getQuery();
		query.whereNotEqualTo(Strings.objectId, PFUser.getCurrentUser().getObjectId());
		query.setLimit(1000);
		query.setSkip(1000 * (page - 1));

		List<String> userIds = new ArrayList<String>();

		// With a null friends cache no friends are excluded; an empty cache adds an empty not-in
		// filter.
		if (UserManager.friends != null) {
			for (PFUser user : UserManager.friends) {
				userIds.add(user.getObjectId());
			}

			query.whereNotContainedIn("objectId", userIds);
		}

		query.whereEqualTo(Strings.userAllowSearch, true);
		query.orderByAscending(Strings.userSearchName);
		query.findInBackground(new FindCallback<ParseUser>() {

			@Override
			public void done(List<ParseUser> object, ParseException error) {
				handler.done(object, error);
			}
		});
	}

	/**
	 * Resolves a list of user ids into user objects, at most 1000, sorted by search name. The
	 * friend and friend-request listings call it with checlAllowSearch false, so users who
	 * disabled search still appear there.
	 */
	private static void getUsers(List<String> userIds, boolean checlAllowSearch, final ParseHandler handler) {
		ParseQuery<ParseUser> query = PFUser.getQuery();
		query.setLimit(1000);
		query.whereContainedIn("objectId", userIds);

		query.orderByAscending(Strings.userSearchName);
		if (checlAllowSearch) {
			query.whereEqualTo(Strings.userAllowSearch, true);
		}
		query.findInBackground(new FindCallback<ParseUser>() {

			@Override
			public void done(List<ParseUser> object, ParseException error) {
				handler.done(object, error);
			}
		});
	}

	/**
	 * Finds a single user by objectId; a missing user gives null with the query error.
	 */
	public static void getUser(String userId, final ParseHandler handler) {
		ParseQuery<ParseUser> query = PFUser.getQuery();
		query.whereEqualTo(Strings.objectId, userId);

		query.getFirstInBackground(new GetCallback<ParseUser>() {

			@Override
			public void done(ParseUser user, ParseException exception) {
				handler.done(user, exception);
			}
		});
	}

	/**
	 * Signs up a new account, then uploads the bundled default avatar and attaches it. fullName
	 * must be non-null because its lowercase form becomes the search name, so "Ann Lee" is stored
	 * as "ann lee"; phone, email and SMS code are set only when non-null. New accounts start with
	 * the default status and allowSearch false, so getUsers does not list them until that flag is
	 * turned on.
	 */
	public static void createUser(final String userName, final String password, final String email, String phoneNumber,
			String fullName, String verificationCode, final ParseHandler handler) {

		// Create a new user's account
		final PFUser user = new PFUser();
		user.setUsername(userName);
		user.setPassword(password);
		if (phoneNumber != null) {
			user.setPhoneNumber(phoneNumber);
		}
		user.setDisplayName(fullName);
		if (email != null) {
			user.setEmail(email);
		}
		user.setSearchName(fullName.toLowerCase());
		if (verificationCode != null) {
			user.setSMSCode(verificationCode);
		}
		user.setStatus(Constants.kUserStatusDefault);
		user.setAllowSearch(false);
		user.setInitialized(true);

		// The avatar bytes are prepared before sign-up so the upload can start as soon as sign-up
		// succeeds; this reads AppCommon.context, which must already be set.
		Bitmap bitmap = BitmapFactory.decodeResource(AppCommon.context.getResources(), R.drawable.icon_avatar);
		byte[] bitmapAvatar = AppCommon.bitmapToByteArray(bitmap);
		final ParseFile file = new ParseFile(Constants.kUserPicture, bitmapAvatar);

		user.signUpInBackground(new SignUpCallback() {
			public void done(ParseException e) {
				if (e == null) {

					// The handler fires after the avatar upload and gets that upload's error; the
					// follow-up user save that stores the picture is not awaited, so its outcome
					// is not reported.
					file.saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException arg0) {
							if (arg0 == null) {
								user.setProfileImage(file);
								user.saveInBackground();
							}

							handler.done(null, arg0);
						}
					});

				} else {
					handler.done(null, e);
				}
			}
		});
	}

	/**
	 * Finds the user whose stored phone number and verify code both match; a wrong code gives no
	 * user.
	 */
	public static void getUser(String phoneNumber, String verificationCode, final ParseHandler handler) {
		ParseQuery<ParseUser> query = PFUser.getQuery();
		query.whereEqualTo(Strings.userPhoneNumber, phoneNumber);
		query.whereEqualTo(Strings.userVerifyNumber, verificationCode);

		query.getFirstInBackground(new GetCallback<ParseUser>() {

			@Override
			public void done(ParseUser user, ParseException exception) {
				handler.done(user, exception);
			}
		});
	}

	public static void updateUserProfile(Bitmap image, String name, String status, final ParseHandler handler) {

		// Resize photo into a thumbnail and a larger image
		if (image != null) {
			// The small image is a square center crop kUserIconSize on each side. The big one is
			// twice that size, but only when the source is at least kUserIconSize wide; otherwise
			// the small crop is reused and stored as both pictures.
			Bitmap smallImage = AppCommon.scaleCenterCrop(image, Constants.kUserIconSize, Constants.kUserIconSize);
			Bitmap bigImage = smallImage;

			if (image.getWidth() >= Constants.kUserIconSize) {
				bigImage = AppCommon.scaleCenterCrop(image, Constants.kUserIconSize * 2, Constants.kUserIconSize * 2);
			}
			byte[] bitmapAvatar = AppCommon.bitmapToByteArray(smallImage);
			ParseFile file = new ParseFile(Constants.kUserPicture, bitmapAvatar);

			// Changes are staged on UserManager.currentUser and sent in the single save below;
			// with a null image the current pictures stay as they are.
			UserManager.currentUser.setProfileImage(file);

			if (bigImage != null) {
				byte[] bitmapAvatar1 = AppCommon.bitmapToByteArray(bigImage);
				ParseFile file1 = new ParseFile(Constants.kUserPicture, bitmapAvatar1);
				UserManager.currentUser.setBigPhoto(file1);
			}
		}

		UserManager.currentUser.setStatus(status);

		// The name replaces username, display name and search name together, which keeps the
		// lowercase search name in step with the lookups in checkUserName and searchUsers; name
		// must be non-null.
		UserManager.currentUser.setUsername(name);
		UserManager.currentUser.setDisplayName(name);
		UserManager.currentUser.setSearchName(name.toLowerCase());

		UserManager.currentUser.saveInBackground(new SaveCallback() {

			public void done(ParseException ex) {
				handler.done(null, ex);
			}
		});
	}

	/**
	 * Requests only the public profile permission and passes the resulting user and error straight
	 * to the handler.
	 */
	public static void loginWithFacebook(Activity activity, final ParseHandler handler) {

		List<String> permissions = Arrays.asList("public_profile");
		ParseFacebookUtils.logIn(permissions, activity, new LogInCallback() {

			public void done(ParseUser user, ParseException err) {
				handler.done(user, err);
			}
		});
	}

	public void isLinkedWithFacebook() {
	}

	/**
	 * Formats the code into the kSMSFormat template and calls a cloud function with the message
	 * text and the target phone as parameters, passing its raw response to the handler. Storing
	 * the code is a separate step, done by insertVerificationCode.
	 */
	public static void sendSMSVerifyCode(String toPhone, String code, final ParseHandler handler) {
		String msg = String.format(Constants.kSMSFormat, code);
		Map<String, String> params = new HashMap<String, String>();
		params.put(Constants.kJsonMessage, msg);
		params.put(Constants.kJsonPhoneNumber, toPhone);

		ParseCloud.callFunctionInBackground("inviteWithTwilio", params, new FunctionCallback<Object>() {
			@Override
			public void done(Object response, ParseException exc) {

				handler.done(response, exc);
			}
		});

	}

	/**
	 * Returns the SMS code string of the first verification row for the phone; if several rows
	 * exist, whichever the query returns first is used. With no row the handler gets null and the
	 * query error.
	 */
	public static void getVerificationCode(String phoneNumber, final ParseHandler handler) {
		ParseQuery<PFVerification> query = ParseQuery.getQuery(PFVerification.class);
		query.whereEqualTo(Strings.verificationPhone, phoneNumber);

		query.getFirstInBackground(new GetCallback<PFVerification>() {

			@Override
			public void done(PFVerification verification, ParseException exception) {
				if (verification != null) {
					handler.done(verification.getSMSCode(), exception);
				} else {
					handler.done(verification, exception);
				}
			}
		});
	}

	/**
	 * Saves a new verification row for the phone. The handler is optional and receives the saved
	 * row on success, or null with the error.
	 */
	public static void insertVerificationCode(String phoneNumber, String verificationCode, final ParseHandler handler) {
		PFVerification pfVerify = new PFVerification();
		pfVerify.setPhoneNumber(phoneNumber);
		pfVerify.setCode(verificationCode);

		pfVerify.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException exception) {
				if (handler != null) {
					handler.done(exception == null ? pfVerify : null, exception);
				}

			}
		});
	}

	/**
	 * Page size for getMessages; changing it moves every page boundary, because the skip is
	 * computed from it.
	 */
	public static int litmitMessages = 20;

	/**
	 * Matches the lowercased name exactly against the search name, so "Ann" finds "ann" but not
	 * "anna". It excludes the current user but, unlike getUsers, neither checks the allow-search
	 * flag nor excludes friends. Paging is 1-based with 1000 users per page.
	 */
	public static void searchUsers(String name, int page, final ParseHandler handler) {

		ParseQuery<ParseUser> _pSearchTokenQuery = PFUser.getQuery();
		_pSearchTokenQuery.whereEqualTo(Strings.userSearchName, name.toLowerCase());

		_pSearchTokenQuery.whereNotEqualTo(Strings.objectId, PFUser.getCurrentUser().getObjectId());
		_pSearchTokenQuery.setSkip(1000 * (page - 1));
		_pSearchTokenQuery.setLimit(1000);

		_pSearchTokenQuery.findInBackground(new FindCallback<ParseUser>() {

			@Override
			public void done(List<ParseUser> users, ParseException exception) {
				handler.done(users, exception);
			}
		});
	}

	/**
	 * Deletes the whole conversation between two users, covering both send directions, in batches
	 * of up to 1000 taken newest first. After each batch it calls itself again while a full batch
	 * came back: 2500 messages take rounds of 1000, 1000 and 500. With exactly 2000, a third query
	 * returns an empty list, and deleting that list ends the loop. The optional handler gets null
	 * and the last round's error.
	 */
	public static void deleteAllMessages(final PFUser sender, final PFUser recipient, final ParseHandler handler) {

		ParseQuery<PFMessage> _pMessageQuery = ParseQuery.getQuery(PFMessage.class);
		_pMessageQuery.whereEqualTo(Strings.messageSender, sender.getObjectId());
		_pMessageQuery.whereEqualTo(Strings.messageRecipient, recipient.getObjectId());

		ParseQuery<PFMessage> _pMessageQuery2 = ParseQuery.getQuery(PFMessage.class);
		_pMessageQuery2.whereEqualTo(Strings.messageSender, recipient.getObjectId());
		_pMessageQuery2.whereEqualTo(Strings.messageRecipient, sender.getObjectId());

		List<ParseQuery<PFMessage>> queries = new ArrayList<ParseQuery<PFMessage>>();
		queries.add(_pMessageQuery);
		queries.add(_pMessageQuery2);

		final ParseQuery<PFMessage> _pTotalQuery = ParseQuery.or(queries);
		_pTotalQuery.orderByDescending("createdAt");
		_pTotalQuery.setLimit(1000);
		_pTotalQuery.findInBackground(new FindCallback<PFMessage>() {

			@Override
			public void done(final List<PFMessage> objects, ParseException arg1) {
				// A failed query gives a null list and ends the chain with the query error.
				if (objects != null) {
					ParseObject.deleteAllInBackground(objects, new DeleteCallback() {

						@Override
						public void done(ParseException exception) {
							// A full page means more messages may remain
							if (exception == null && objects.size() == 1000) {
								deleteAllMessages(sender, recipient, handler);
							} else {
								if (handler != null) {
									handler.done(null, exception);
								}
							}
						}
					});

				} else {
					if (handler != null) {
						handler.done(null, arg1);
					}

				}
			}
		});
	}

	/**
	 * Deletes by the app-side message id set through setMessagelId, not by objectId; with no match
	 * the optional handler gets null and the lookup error.
	 */
	public static void deleteMessage(String messageId, final ParseHandler handler) {
		ParseQuery<PFMessage> query = ParseQuery.getQuery(PFMessage.class);
		query.whereEqualTo(Strings.messageSpecialId, messageId);

		query.getFirstInBackground(new GetCallback<PFMessage>() {

			@Override
			public void done(PFMessage object, ParseException arg1) {
				if (object != null) {
					object.deleteInBackground(new DeleteCallback() {

						@Override
						public void done(ParseException arg0) {
							if (handler != null) {
								handler.done(null, arg0);
							}

						}
					});
				} else {
					if (handler != null) {
						handler.done(object, arg1);
					}

				}
			}
		});
	}

	/**
	 * Marks a message seen in two saves. The first stores the seen flag and gives the row a fresh
	 * updatedAt, which the second then stores as seenAt, so seenAt matches the server time of the
	 * first save. The handler is required; it is called after the first save, with the message on
	 * success, and does not wait for the second.
	 */
	public static void updateSeen(PFMessage message, final ParseHandler handler) {
		// A message built by createMessage and not yet saved has no objectId, so the stored copy
		// is found by its app-side id, and that copy is updated instead of the argument.
		if (message.getObjectId() == null || message.getObjectId().isEmpty()) {
			ParseQuery<PFMessage> query = ParseQuery.getQuery(PFMessage.class);
			query.whereEqualTo(Strings.messageSpecialId, message.getMessageId());

			query.getFirstInBackground(new GetCallback<PFMessage>() {

				@Override
				public void done(final PFMessage message, ParseException arg1) {
					if (message != null) {
						message.setSeen();
						message.saveInBackground(new SaveCallback() {

							@Override
							public void done(ParseException arg0) {

								if (arg0 == null) {
									message.setSeenAt(message.getUpdatedAt());
									message.saveInBackground();
								}
								handler.done(arg0 == null ? message : null, arg0);

							}
						});
					} else {
						handler.done(null, arg1);
					}
				}
			});
		} else {
			// The message already has an objectId, so it is updated directly.
			message.setSeen();
			message.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException arg0) {

					if (arg0 == null) {
						message.setSeenAt(message.getUpdatedAt());
						message.saveInBackground();
					}
					handler.done(arg0 == null ? message : null, arg0);
				}
			});
		}
	}

	/**
	 * Loads the current user's conversation list: channels where they are sender or recipient,
	 * activated only, most recent activity first. Both user pointers are included so names and
	 * pictures can be shown without further fetches. Channels made by createChatChannel stay
	 * hidden here until updateLatestMessage activates them.
	 */
	public static void getMyLatestMessages(final ParseHandler handler) {
		ParseQuery<PFChannel> _pMessageQuery = ParseQuery.getQuery(PFChannel.class);
		_pMessageQuery.whereEqualTo(Strings.channelSender, UserManager.currentUser);

		ParseQuery<PFChannel> _pMessageQuery2 = ParseQuery.getQuery(PFChannel.class);
		_pMessageQuery2.whereEqualTo(Strings.channelRecipient, UserManager.currentUser);

		List<ParseQuery<PFChannel>> queries = new ArrayList<ParseQuery<PFChannel>>();
		queries.add(_pMessageQuery);
		queries.add(_pMessageQuery2);

		ParseQuery<PFChannel> _pTotalQuery = ParseQuery.or(queries);
		_pTotalQuery.orderByDescending("lastUpdate");

		_pTotalQuery.include(Strings.channelRecipient);
		_pTotalQuery.include(Strings.channelSender);
		_pTotalQuery.whereEqualTo("activated", true);

		_pTotalQuery.findInBackground(new FindCallback<PFChannel>() {

			@Override
			public void done(List<PFChannel> channels, ParseException exception) {

				handler.done(channels, exception);

			}
		});
	}

	/**
	 * Returns the channel between the current user and recipient, creating it if none exists.
	 * getChannel reports a list ordered by updatedAt, newest first; a null or empty result leads
	 * to a new channel, and otherwise the first entry is kept. Lookup errors are forwarded to the
	 * optional handler.
	 */
	public static void createChatChannel(final PFUser recipient, final ParseHandler handler) {

		getChannel((PFUser) PFUser.getCurrentUser(), recipient, new ParseHandler() {

			@Override
			public void done(Object object, ParseException exception) {
				if (exception != null) {
					if (handler != null) {
						handler.done(null, exception);
					}
				} else if (object == null) {
					final PFChannel channel = new PFChannel();
					// The name is the Base64 of the sender id, an underscore and the recipient id;
					// a new channel starts inactive and unread until a message is sent.
					String name = PFUser.getCurrentUser().getObjectId() + "_" + recipient.getObjectId();
					channel.setSender((PFUser) PFUser.getCurrentUser());
					channel.setRecipient(recipient);
					channel.setName(Utility.encodeBase64(name));

					channel.setLastUserUpdate();
					channel.setLastUpdate();
					channel.setRecipientRead(false);
					channel.setActivated(false);

					channel.saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {

							if (handler != null) {
								handler.done(channel, e);
							}

						}
					});
				} else {
					List<PFChannel> channels = (List<PFChannel>) object;

					if (channels.size() == 0) {
						final PFChannel channel = new PFChannel();
						String name = PFUser.getCurrentUser().getObjectId() + "_" + recipient.getObjectId();
						channel.setSender((PFUser) PFUser.getCurrentUser());
						channel.setRecipient(recipient);
						channel.setName(Utility.encodeBase64(name));

						channel.setLastUserUpdate();
						channel.setLastUpdate();
						channel.setRecipientRead(false);
						channel.setActivated(false);

						channel.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {

								if (handler != null) {
									handler.done(channel, e);
								}

							}
						});
					} else {
						PFChannel channel = channels.get(0);

						// Keep the newest channel and delete any duplicates
						channels.remove(0);

						if (channels.size() > 0) {
							// Because of the remove(0) above, the list now holds only the extra
							// channels; they are deleted without waiting and without reporting
							// failures.
							ParseObject.deleteAllInBackground(channels, null);
						}

						if (handler != null) {
							handler.done(channel, exception);
						}
					}

				}
			}
		});

	}

	/**
	 * Records a sent message on its channel. It stores the preview text, marks who updated the
	 * channel last and when, activates the channel so getMyLatestMessages lists it, and resets the
	 * recipient's read flag. The handler is optional and gets only the save error.
	 */
	public static void updateLatestMessage(final String message, PFChannel channel, final ParseHandler handler) {
		channel.setLatestMessage(message);
		channel.setLastUserUpdate();
		channel.setActivated(true);
		channel.setRecipientRead(false);
		channel.setLastUpdate();

		channel.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {

				if (handler != null) {
					handler.done(null, e);
				}

			}
		});
	}

	/**
	 * Searches only the cached UserManager.latestMessages for the channel between two users, in
	 * either direction, and makes no network call. It returns null when the cache is null or holds
	 * no match. Each cached channel must have its sender and recipient loaded, which
	 * getMyLatestMessages ensures by including them.
	 */
	public static PFChannel getChannel(PFUser fromUser, PFUser toUser) {
		if (UserManager.latestMessages != null) {
			for (PFChannel channel : UserManager.latestMessages) {
				if ((fromUser.getObjectId().equals(channel.getSender().getObjectId())
						&& toUser.getObjectId().equals(channel.getRecipient().getObjectId()))
						|| (fromUser.getObjectId().equals(channel.getRecipient().getObjectId())
								&& toUser.getObjectId().equals(channel.getSender().getObjectId()))) {
					return channel;
				}

			}

		}

		return null;
	}

	/**
	 * Marks a cached channel read only if the channel has been saved, has a last updater, is still
	 * unread, and that last updater differs from the current user's objectId. Sending your own
	 * message sets you as the last updater, so opening the chat afterwards does not mark it read.
	 * The save is not awaited.
	 */
	public static void updateChannelRead(PFUser fromUser, PFUser toUser) {
		PFChannel channel = getChannel(fromUser, toUser);
		if (channel != null) {
			if (channel.getCreatedAt() != null && channel.getLastUserUpdate() != null && !channel.recipientRead()
					&& !channel.getLastUserUpdate().equals(PFUser.getCurrentUser().getObjectId())) {
				channel.setRecipientRead(true);
				channel.saveInBackground();
			}
		}
	}

	/**
	 * Fetches every channel row between the two users, in either direction, newest updatedAt
	 * first, and passes the list, which may be empty, to the required handler.
	 */
	public static void getChannel(PFUser fromUser, PFUser toUser, final ParseHandler parseHandler) {

		ParseQuery<PFChannel> _pMessageQuery = ParseQuery.getQuery(PFChannel.class);
		_pMessageQuery.whereEqualTo(Strings.channelSender, fromUser);
		_pMessageQuery.whereEqualTo(Strings.channelRecipient, toUser);

		ParseQuery<PFChannel> _pMessageQuery2 = ParseQuery.getQuery(PFChannel.class);
		_pMessageQuery2.whereEqualTo(Strings.channelSender, toUser);
		_pMessageQuery2.whereEqualTo(Strings.channelRecipient, fromUser);

		List<ParseQuery<PFChannel>> queries = new ArrayList<ParseQuery<PFChannel>>();
		queries.add(_pMessageQuery);
		queries.add(_pMessageQuery2);

		ParseQuery<PFChannel> _pTotalQuery = ParseQuery.or(queries);
		_pTotalQuery.orderByDescending("updatedAt");
		_pTotalQuery.findInBackground(new FindCallback<PFChannel>() {

			@Override
			public void done(List<PFChannel> channels, ParseException exception) {
				parseHandler.done(channels, exception);

			}
		});
	}

	/**
	 * Loads one page of a conversation in both directions, newest first. Pages are 1-based: with a
	 * page size of 20, page 1 returns the newest 20, and page 2 skips those 20 and returns the
	 * next 20. The handler is optional.
	 */
	public static void getMessages(PFUser sender, PFUser recipient, int pageIndex, final ParseHandler parseHandler) {

		ParseQuery<PFMessage> _pMessageQuery = ParseQuery.getQuery(PFMessage.class);
		_pMessageQuery.whereEqualTo(Strings.messageSender, sender.getObjectId());
		_pMessageQuery.whereEqualTo(Strings.messageRecipient, recipient.getObjectId());

		ParseQuery<PFMessage> _pMessageQuery2 = ParseQuery.getQuery(PFMessage.class);
		_pMessageQuery2.whereEqualTo(Strings.messageSender, recipient.getObjectId());
		_pMessageQuery2.whereEqualTo(Strings.messageRecipient, sender.getObjectId());

		List<ParseQuery<PFMessage>> queries = new ArrayList<ParseQuery<PFMessage>>();
		queries.add(_pMessageQuery);
		queries.add(_pMessageQuery2);

		ParseQuery<PFMessage> _pTotalQuery = ParseQuery.or(queries);
		_pTotalQuery.orderByDescending("createdAt");
		_pTotalQuery.setLimit(litmitMessages);
		_pTotalQuery.setSkip(litmitMessages * (pageIndex - 1));

		_pTotalQuery.findInBackground(new FindCallback<PFMessage>() {

			@Override
			public void done(List<PFMessage> messages, ParseException exception) {
				if (parseHandler != null) {
					parseHandler.done(messages, exception);
				}

			}
		});
	}

	/**
	 * Encodes the bitmap as PNG, uploads it as a Parse file, and reports the file URL on success,
	 * or null with the error. The progress callback ignores progress.
	 */
	public static void uploadImage(Bitmap image, int compressionRate, final ParseHandler completionHandler) {

		if (image != null) {
			final ParseFile file;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, compressionRate, stream);
			byte[] bitmapAvatar = stream.toByteArray();
			file = new ParseFile(Constants.kPhotoExtendsion, bitmapAvatar);

			file.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {

					if (e == null) {
						completionHandler.done(file.getUrl(), null);
					} else {
						completionHandler.done(null, e);
					}

				}
			}, new ProgressCallback() {
				public void done(Integer percentDone) {
				}
			});
		}
	}

	/**
	 * Builds a message without saving it; the caller saves it. Self-destruction and life time come
	 * from the stored app settings, and isHTML chooses HTML or plain content. The sender's name
	 * and picture URL are copied in so a reader needs no user fetch. The caller supplies
	 * messageId, which deleteMessage and updateSeen later use to find the row.
	 */
	public static PFMessage createMessage(String msg, String messageId, PFUser sender, PFUser recipient, String type,
			String photoUrl, String thumbUrl, String thumbSize, boolean isHTML) {

		boolean selfDestruction = AppCommon.getBoolean(Constants.keySelfDestruction);
		int lifeTime = AppCommon.getInt(Constants.keyLifeTime);

		final PFMessage pfMessage = new PFMessage();
		if (!isHTML) {
			pfMessage.setContent(msg);
		} else
			pfMessage.setHTMLContent(msg);

		pfMessage.setSenderId(sender.getObjectId());
		pfMessage.setRecipientId(recipient.getObjectId());
		pfMessage.setSelfDestruction(selfDestruction);
		pfMessage.setType(type);
		pfMessage.setSentAt(new Date());
		pfMessage.setLifeTime(lifeTime);
		pfMessage.setThumb(thumbUrl);
		pfMessage.setPhoto(photoUrl);
		pfMessage.setThumbSize(thumbSize);

		pfMessage.setSenderName(sender.getDisplayName());
		pfMessage.setSenderImage(sender.getPictureUrl());

		pfMessage.setMessagelId(messageId);

		return pfMessage;
	}

	/**
	 * Builds and saves a message with photo and thumbnail URLs; on success it sends a message push
	 * to UserManager.onChattingUser with msg as the text. The handler is required and gets the
	 * message object with the save error.
	 */
	public static void insertMessage(final String msg, PFUser sender, PFUser recipient, final String type, String photoUrl, String thumbUrl,
			String thumbSize, final ParseHandler parseHandler) {

		boolean selfDestruction = AppCommon.getBoolean(Constants.keySelfDestruction);
		int lifeTime = AppCommon.getInt(Constants.keyLifeTime);

		final PFMessage pfMessage = new PFMessage();
		pfMessage.setContent(msg);
		pfMessage.setSenderId(sender.getObjectId());
		pfMessage.setRecipientId(recipient.getObjectId());
		pfMessage.setSelfDestruction(selfDestruction);
		pfMessage.setType(type);
		pfMessage.setSentAt(new Date());
		pfMessage.setLifeTime(lifeTime);
		pfMessage.setThumb(thumbUrl);
		pfMessage.setPhoto(photoUrl);
		pfMessage.setThumbSize(thumbSize);

		pfMessage.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException ex) {
				if (ex == null) {
					PushHandler.sendPush(Strings.pushTypeMessage, msg, type, UserManager.onChattingUser, msg);
				}

				parseHandler.done(pfMessage, ex);
			}
		});
	}

	/**
	 * Works like the overload above but without photo fields, and it also assigns a random
	 * 30-character app-side message id.
	 */
	public static void insertMessage(final String msg, PFUser sender, PFUser recipient, final String type, String thumbSize,
			final ParseHandler parseHandler) {

		boolean selfDestruction = AppCommon.getBoolean(Constants.keySelfDestruction);
		int lifeTime = AppCommon.getInt(Constants.keyLifeTime);

		final PFMessage pfMessage = new PFMessage();
		pfMessage.setContent(msg);
		pfMessage.setSenderId(sender.getObjectId());
		pfMessage.setRecipientId(recipient.getObjectId());
		pfMessage.setSelfDestruction(selfDestruction);
		pfMessage.setType(type);
		pfMessage.setSentAt(new Date());
		pfMessage.setLifeTime(lifeTime);
		pfMessage.setThumbSize(thumbSize);
		pfMessage.setMessagelId(Utility.getRandomString(30));

		pfMessage.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException ex) {
				if (ex == null) {
					PushHandler.sendPush(Strings.pushTypeMessage, msg, type, UserManager.onChattingUser, msg);
				}

				parseHandler.done(pfMessage, ex);
			}
		});
	}

	/**
	 * Creates a friend-request activity from the current user to user. The handler is called
	 * first; then, on success, a friend-request push goes to user.
	 */
	public static void sendFriendRequest(final PFUser user, final ParseHandler handler) {

		final PFActivity activity = new PFActivity();
		activity.setSenderId(UserManager.currentUser.getObjectId());
		activity.setRecipientId(user.getObjectId());
		activity.setType(Strings.activityTypeKeyFriendRequest);

		activity.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException ex) {
				handler.done(null, ex);
				if (ex == null) {
					PushHandler.sendPush(Strings.pushTypeFriendRequest, null, null, user, "");
				}
			}
		});

	}

	/**
	 * Turns the cached request activity sent by user into a friend activity, then pushes a
	 * formatted acceptance message to user. The activity must already be in the UserManager cache;
	 * if the lookup returns null, the call throws before anything is saved.
	 */
	public static void acceptFriendRequest(final PFUser user, final ParseHandler handler) {
		PFActivity activity = UserManager.getActivityWithSenderId(user.getObjectId());
		activity.setType(Strings.activityTypeKeyFriend);

		activity.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException ex) {
				handler.done(null, ex);
				if (ex == null) {
					String message = String.format(Constants.kFormatFriendRequestAccepted, user.getDisplayName());
					PushHandler.sendPush(Strings.pushTypeAcceptFriendRequest, message, null, user, "");
				}
			}
		});
	}

	/**
	 * Sets the cached request sent by user to rejected, and sends no push. As with
	 * acceptFriendRequest, the request must already be in the cache.
	 */
	public static void rejectFriendRequest(final PFUser user, final ParseHandler handler) {
		PFActivity activity = UserManager.getActivityWithSenderId(user.getObjectId());
		activity.setType(Strings.activityTypeKeyRejected);

		activity.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException ex) {
				handler.done(null, ex);

			}
		});
	}

	/**
	 * Collects open friend requests in both directions and resolves the other party of each into a
	 * user. For a request from the current user to X, the id kept is X; for one from X to the
	 * current user, it is also X. Paging is 1-based with 1000 per page, and the user lookup sorts
	 * by search name, so the order of the activities is lost.
	 */
	public static void getPendingFriendRequests(int page, final ParseHandler handler) {
		ParseQuery<PFActivity> _pSenderQuery = ParseQuery.getQuery(PFActivity.class);
		_pSenderQuery.whereEqualTo(Strings.activityToUser, UserManager.currentUser.getObjectId());
		_pSenderQuery.whereEqualTo(Strings.activityType, Strings.activityTypeKeyFriendRequest);

		ParseQuery<PFActivity> _pRecipientQuery = ParseQuery.getQuery(PFActivity.class);
		_pRecipientQuery.whereEqualTo(Strings.activityFromUser, UserManager.currentUser.getObjectId());
		_pRecipientQuery.whereEqualTo(Strings.activityType, Strings.activityTypeKeyFriendRequest);

		List<ParseQuery<PFActivity>> queries = new ArrayList<ParseQuery<PFActivity>>();
		queries.add(_pSenderQuery);
		queries.add(_pRecipientQuery);

		final ParseQuery<PFActivity> _pTotalQuery = ParseQuery.or(queries);
		_pTotalQuery.setLimit(1000);
		_pTotalQuery.setSkip(1000 * (page - 1));

		_pTotalQuery.findInBackground(new FindCallback<PFActivity>() {

			@Override
			public void done(List<PFActivity> activities, ParseException exception) {
				if (activities != null) {
					List<String> userIds = new ArrayList<String>();
					String uid = UserManager.currentUser.getObjectId();
					for (PFActivity activiy : activities) {
						if (activiy.getSenderId().equals(uid)) {
							userIds.add(activiy.getRecipientId());
						} else {
							userIds.add(activiy.getSenderId());
						}

					}

					getUsers(userIds, false, handler);
				} else {
					handler.done(activities, exception);
				}

			}
		});
	}

	/**
	 * Lists only incoming open requests, caches the activities in
	 * UserManager.friendRequestActivities, and resolves their senders into users; paging works as
	 * in getPendingFriendRequests.
	 */
	public static void getAllFriendRequests(int page, final ParseHandler handler) {
		ParseQuery<PFActivity> _pSenderQuery = ParseQuery.getQuery(PFActivity.class);
		_pSenderQuery.whereEqualTo(Strings.activityToUser, UserManager.currentUser.getObjectId());
		_pSenderQuery.whereEqualTo(Strings.activityType, Strings.activityTypeKeyFriendRequest);
		_pSenderQuery.setLimit(1000);
		_pSenderQuery.setSkip(1000 * (page - 1));

		_pSenderQuery.findInBackground(new FindCallback<PFActivity>() {

			@Override
			public void done(List<PFActivity> activities, ParseException exception) {
				if (activities != null) {
					UserManager.friendRequestActivities = activities;

					List<String> userIds = new ArrayList<String>();
					for (PFActivity activiy : activities) {
						userIds.add(activiy.getSenderId());
					}

					getUsers(userIds, false, handler);
				} else {
					handler.done(activities, exception);
				}

			}
		});
	}

	/**
	 * Deletes the first activity found between the current user and friend, in either direction
	 * and of any type. If none is found, the handler gets null and the lookup error.
	 */
	public static void removeFriends(final PFUser friend, final ParseHandler handler) {
		ParseQuery<PFActivity> _pSenderQuery = ParseQuery.getQuery(PFActivity.class);
		_pSenderQuery.whereEqualTo(Strings.activityFromUser, UserManager.currentUser.getObjectId());
		_pSenderQuery.whereEqualTo(Strings.activityToUser, friend.getObjectId());

		ParseQuery<PFActivity> _pRecipientQuery = ParseQuery.getQuery(PFActivity.class);
		_pRecipientQuery.whereEqualTo(Strings.activityToUser, UserManager.currentUser.getObjectId());
		_pRecipientQuery.whereEqualTo(Strings.activityFromUser, friend.getObjectId());

		List<ParseQuery<PFActivity>> queries = new ArrayList<ParseQuery<PFActivity>>();
		queries.add(_pSenderQuery);
		queries.add(_pRecipientQuery);

		final ParseQuery<PFActivity> _pTotalQuery = ParseQuery.or(queries);

		_pTotalQuery.getFirstInBackground(new GetCallback<PFActivity>() {

			@Override
			public void done(PFActivity activity, ParseException exception) {
				if (activity != null) {
					activity.deleteInBackground(new DeleteCallback() {

						@Override
						public void done(ParseException arg0) {
							handler.done(null, arg0);
						}
					});

				} else {
					handler.done(null, exception);
				}

			}
		});
	}

	/**
	 * Follows the same flow as getPendingFriendRequests, but for activities of the friend type:
	 * each one is mapped to the other party's id, and the ids are resolved into users.
	 */
	public static void getFriends(int page, final ParseHandler handler) {
		ParseQuery<PFActivity> _pSenderQuery = ParseQuery.getQuery(PFActivity.class);
		_pSenderQuery.whereEqualTo(Strings.activityFromUser, UserManager.currentUser.getObjectId());
		_pSenderQuery.whereEqualTo(Strings.activityType, Strings.activityTypeKeyFriend);

		ParseQuery<PFActivity> _pRecipientQuery = ParseQuery.getQuery(PFActivity.class);
		_pRecipientQuery.whereEqualTo(Strings.activityToUser, UserManager.currentUser.getObjectId());
		_pRecipientQuery.whereEqualTo(Strings.activityType, Strings.activityTypeKeyFriend);

		List<ParseQuery<PFActivity>> queries = new ArrayList<ParseQuery<PFActivity>>();
		queries.add(_pSenderQuery);
		queries.add(_pRecipientQuery);

		final ParseQuery<PFActivity> _pTotalQuery = ParseQuery.or(queries);
		_pTotalQuery.setLimit(1000);
		_pTotalQuery.setSkip(1000 * (page - 1));

		_pTotalQuery.findInBackground(new FindCallback<PFActivity>() {

			@Override
			public void done(List<PFActivity> activities, ParseException exception) {
				if (activities != null) {
					List<String> userIds = new ArrayList<String>();

					for (PFActivity activiy : activities) {
						if (activiy.getSenderId().equals(UserManager.currentUser.getObjectId())) {
							userIds.add(activiy.getRecipientId());
						} else {
							userIds.add(activiy.getSenderId());
						}
					}

					getUsers(userIds, false, handler);
				} else {
					handler.done(activities, exception);
				}

			}
		});
	}

	/**
	 * Fetches the first sharing row with no filter; setupParse stores the result in
	 * AppCommon.sharingItem.
	 */
	public static void getSharingItem(final ParseHandler handler) {
		ParseQuery<PFSharing> query = ParseQuery.getQuery(PFSharing.class);
		query.getFirstInBackground(new GetCallback<PFSharing>() {

			@Override
			public void done(PFSharing sharing, ParseException exception) {
				handler.done(sharing, exception);

			}
		});
	}

	/**
	 * Lists activated packages that are not default, ordered by their order field;
	 * getPaidStickerPackages covers the default ones.
	 */
	public static void getStickerPackages(final ParseHandler handler) {
		ParseQuery<PFStickerPackage> query = ParseQuery.getQuery(PFStickerPackage.class);
		query.whereEqualTo("isActivated", true);
		query.whereEqualTo("isDefault", false);
		query.orderByAscending("order");

		query.findInBackground(new FindCallback<PFStickerPackage>() {

			@Override
			public void done(List<PFStickerPackage> packages, ParseException exception) {
				handler.done(packages, exception);

			}
		});
	}

	/**
	 * Lists the stickers of one package, ordered by their order field.
	 */
	public static void getStickerInPackage(String packageId, final ParseHandler handler) {
		ParseQuery<PFSticker> query = ParseQuery.getQuery(PFSticker.class);
		query.whereEqualTo(Strings.stickerPackId, packageId);

		query.orderByAscending("order");
		query.findInBackground(new FindCallback<PFSticker>() {

			@Override
			public void done(List<PFSticker> stickers, ParseException exception) {
				handler.done(stickers, exception);

			}
		});
	}

	/**
	 * Records the current user's purchase of a package, copying whichever store identifiers the
	 * package has. The handler is optional and gets only the save error.
	 */
	public static void addPurchasedPackage(PFStickerPackage sPackage, final ParseHandler handler) {
		PFPurchased purchased = new PFPurchased();
		if (sPackage.androidIdentifier() != null) {
			purchased.setAndroidIdentifier(sPackage.androidIdentifier());
		}

		if (sPackage.iOSIdentifier() != null) {
			purchased.setIOSIdentifier(sPackage.iOSIdentifier());
		}

		purchased.setPurchasedUser(ParseUser.getCurrentUser());
		purchased.setPackageId(sPackage.getObjectId());

		purchased.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException arg0) {
				if (handler != null) {
					handler.done(null, arg0);
				}
			}
		});
	}

	/**
	 * Finds the packages the current user may use: activated free default packages, plus packages
	 * unlocked by promo codes that user activated. If the promo query fails, codes is null and
	 * only the free packages are returned.
	 */
	public static void getPaidStickerPackages(final ParseHandler handler) {
		ParseQuery<PFPromoCode> promoQuery = ParseQuery.getQuery(PFPromoCode.class);
		promoQuery.whereEqualTo("activated", true);
		promoQuery.whereEqualTo("activatedUser", PFUser.getCurrentUser());
		promoQuery.findInBackground(new FindCallback<PFPromoCode>() {

			@Override
			public void done(List<PFPromoCode> codes, ParseException ex) {
				List<String> packageIds = new ArrayList<String>();
				if (codes != null) {

					for (PFPromoCode code : codes) {
						packageIds.add(code.getPackageId());
					}
				}

				// Free default packages, plus any unlocked with a promo code
				ParseQuery<PFStickerPackage> freeQuery = ParseQuery.getQuery(PFStickerPackage.class);
				freeQuery.whereEqualTo("free", true);
				freeQuery.whereEqualTo("isActivated", true);
				freeQuery.whereEqualTo("isDefault", true);

				ParseQuery<PFStickerPackage> pCodeQuery = ParseQuery.getQuery(PFStickerPackage.class);
				pCodeQuery.whereContainedIn("objectId", packageIds);

				// The OR is built only when at least one package was unlocked, so with no codes
				// the free query runs alone.
				ParseQuery<PFStickerPackage> totalQuery = freeQuery;
				if (packageIds.size() > 0)
					totalQuery = ParseQuery.or(Arrays.asList(freeQuery, pCodeQuery));
				totalQuery.findInBackground(new FindCallback<PFStickerPackage>() {

					@Override
					public void done(List<PFStickerPackage> packages, ParseException exception) {
						if (handler != null) {
							handler.done(packages, exception);
						}

					}
				});

			}
		});
	}

	/**
	 * Saves a new inactive promo code owned by the current user. On success it also adds a
	 * notification with the code for that user, without waiting for it. The handler is optional.
	 */
	public static void addPromoCode(final String code, String type, final ParseHandler handler) {
		PFPromoCode promo = new PFPromoCode();
		promo.setCode(code);
		promo.setType(type);
		promo.setActivated(false);
		promo.setGeneratedUser(PFUser.getCurrentUser());

		promo.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException exception) {
				if (exception == null) {
					String content = "Your promo code: " + code;
					addNotification(content, Strings.notificationTypePromoCode, ParseUser.getCurrentUser(), ParseUser.getCurrentUser(), null, null);
				}

				if (handler != null) {
					handler.done(null, exception);
				}
			}
		});
	}

	/**
	 * Finds the promo code whose code text and type both match.
	 */
	public static void getPromoCode(String code, String type, final ParseHandler handler) {
		ParseQuery<PFPromoCode> query = ParseQuery.getQuery(PFPromoCode.class);
		query.whereEqualTo("code", code);
		query.whereEqualTo("type", type);

		query.getFirstInBackground(new GetCallback<PFPromoCode>() {

			@Override
			public void done(PFPromoCode promoCode, ParseException exception) {
				handler.done(promoCode, exception);

			}
		});
	}

	/**
	 * Activates a promo code for the current user and links it to packageId, reporting true with a
	 * null message, or false with a reason. A missing code and a failed lookup both give the
	 * invalid-code message. The current user is appended to the activated users without a check,
	 * so activating twice lists them twice.
	 */
	public static void activePromoCode(final String code, final String type, final String packageId, final ParseHandler handler) {
		getPromoCode(code, type, new ParseHandler() {

			@Override
			public void done(Object object, ParseException ex) {
				PFPromoCode promoCode = (PFPromoCode) object;
				if (promoCode == null) {
					handler.done(false, "Invalid promotion code");
				} else {
					List<ParseUser> users = promoCode.getActivatedUsers();
					if (users == null) {
						users = new ArrayList<ParseUser>();
					}

					users.add(ParseUser.getCurrentUser());
					promoCode.setActivated(true);
					promoCode.setActivatedUsers(users);
					promoCode.setUserName(PFUser.getCurrentUser().getUsername());
					promoCode.setPackageId(packageId);

					promoCode.saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException e) {
							if (e != null) {
								handler.done(false, e.getLocalizedMessage());
							} else {
								handler.done(true, null);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Saves a favorite from the current user to userId; on success it appends userId to the
	 * UserManager.favouriteUsers cache, creating the list if needed. It does not check for an
	 * existing favorite.
	 */
	public static void addToFavorite(final String userId, final ParseHandler handler) {
		PFFavorite favorite = new PFFavorite();
		favorite.setFavoriteUserId(userId);
		favorite.setUserId(PFUser.getCurrentUser().getObjectId());

		favorite.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException error) {
				if (error == null) {

					if (UserManager.favouriteUsers == null) {
						UserManager.favouriteUsers = new ArrayList<String>();
					}
					UserManager.favouriteUsers.add(userId);
				}

				handler.done(null, error);

			}
		});
	}

	/**
	 * Deletes the current user's favorite for userId and removes it from the cache. The handler
	 * gets true on success, or false with the error otherwise, including when no such favorite
	 * exists.
	 */
	public static void removeMyFavorite(final String userId, final ParseHandler handler) {
		ParseQuery<PFFavorite> query = ParseQuery.getQuery(PFFavorite.class);
		query.whereEqualTo(Strings.favoriteFromUser, PFUser.getCurrentUser().getObjectId());
		query.whereEqualTo(Strings.favoriteToUser, userId);

		query.getFirstInBackground(new GetCallback<PFFavorite>() {

			@Override
			public void done(PFFavorite favorite, ParseException ex) {
				if (favorite != null) {
					favorite.deleteInBackground(new DeleteCallback() {

						@Override
						public void done(ParseException exx) {
							if (exx == null) {
								UserManager.removeFavoriteUser(userId);
								handler.done(true, exx);
							} else {
								handler.done(false, exx);
							}
						}
					});
				} else {
					handler.done(false, ex);
				}
			}
		});
	}

	/**
	 * Loads the current user's favorites and appends their ids to the UserManager.favouriteUsers
	 * cache; the cache is not cleared first, so a second call adds the same ids again.
	 */
	public static void getMyFavoriteUsers(final ParseHandler handler) {
		ParseQuery<PFFavorite> query = ParseQuery.getQuery(PFFavorite.class);
		query.whereEqualTo(Strings.favoriteFromUser, PFUser.getCurrentUser().getObjectId());

		query.findInBackground(new FindCallback<PFFavorite>() {

			@Override
			public void done(List<PFFavorite> favorites, ParseException ex) {
				if (UserManager.favouriteUsers == null) {
					UserManager.favouriteUsers = new ArrayList<String>();
				}

				if (favorites != null) {
					for (PFFavorite fv : favorites) {
						UserManager.favouriteUsers.add(fv.getFavoriteUserId());
					}
				}

				handler.done(favorites, ex);
			}
		});
	}

	/**
	 * Gives the favorite row, or null with the lookup error when userId is not a favorite of the
	 * current user.
	 */
	public static void checkMyFavorite(final String userId, final ParseHandler handler) {
		ParseQuery<PFFavorite> query = ParseQuery.getQuery(PFFavorite.class);
		query.whereEqualTo(Strings.favoriteFromUser, PFUser.getCurrentUser().getObjectId());
		query.whereEqualTo(Strings.favoriteToUser, userId);

		query.getFirstInBackground(new GetCallback<PFFavorite>() {

			@Override
			public void done(PFFavorite favorite, ParseException ex) {
				handler.done(favorite, ex);
			}
		});
	}

	/**
	 * Saves a notification for forUser with an optional related user and related object. The
	 * handler is optional and gets only the save error.
	 */
	public static void addNotification(String content, String type, ParseUser forUser, ParseUser relatedUser, ParseObject relatedObject,
			final ParseHandler handler) {
		PFNotification notification = new PFNotification();
		notification.setContent(content);
		notification.setType(type);
		notification.setForUser(forUser);
		notification.setRelatedObject(relatedObject);

		notification.setRelatedUser(relatedUser);

		notification.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException error) {
				if (handler != null) {
					handler.done(null, error);
				}
			}
		});
	}

	/**
	 * Loads up to 1000 of the current user's notifications, newest first. The related user, target
	 * user and related object are included so they arrive already filled in.
	 */
	public static void getNotifications(final ParseHandler handler) {
		ParseQuery<PFNotification> query = ParseQuery.getQuery(PFNotification.class);
		query.whereEqualTo("forUser", PFUser.getCurrentUser());
		query.setLimit(1000);

		query.include("relatedUser");
		query.include("forUser");
		query.include("relatedObject");

		query.orderByDescending("createdAt");

		query.findInBackground(new FindCallback<PFNotification>() {

			@Override
			public void done(List<PFNotification> notifications, ParseException exception) {
				if (handler != null) {
					handler.done(notifications, exception);
				}
			}
		});
	}
}
