/*
 * Holds the signed-in user's session data in static fields shared across screens. These are the
 * lists of people, friends, friend-request activities, pending and incoming requests, latest
 * message channels and favourite user ids, plus the users being chatted with or viewed. The helper
 * methods look up, filter or remove entries in these lists by id, and most treat a null list as
 * empty. resetData sets the lists back to null. Nothing here loads data, so callers must fill the
 * lists before the lookups can find anything.
 */
package com.pritelor.utilities;

import com.pritelor.parsemodels.PFActivity;
import com.pritelor.parsemodels.PFChannel;
import com.pritelor.parsemodels.PFUser;

import java.util.ArrayList;
import java.util.List;

public class UserManager {
	
	
	/**
	 * Compared by object id in getUserToDisplayOnChannel, so it must be set before that method
	 * runs.
	 */
	public static PFUser currentUser;
	
	// list of users
	public static List<PFUser> people;
	
	// Friend list
	public static List<PFUser> friends;
	
	// List of requests
	public static List<PFActivity> friendRequestActivities;
	
	/**
	 * Checked by isUserOnPendingList; while it is null, every user counts as not pending.
	 */
	public static List<PFUser> pendingRequests;
	
	public static List<PFUser> friendRequests;
	
	// List of latest messages
	public static List<PFChannel> latestMessages;
	
	// Favourite user list
	public static List<String> favouriteUsers;

	// temp user
	public static PFUser tempUser;
	
	// page indexes
	public static int peoplePage, friendPage;
	
	// user to chat with
	public static PFUser onChattingUser;
	
	// user profile to view
	public static PFUser onUserDetails;
	
	/**
	 * Linear scan by object id that returns the first match, or null when the list is unset or
	 * nothing matches.
	 */
	public static PFUser getFriendWithId(String userId) {
		
		if (friends != null) {
			for (PFUser user : friends) {
				if (user.getObjectId().equals(userId)) {
					return user;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Matches on each activity's sender id, and the first match wins.
	 */
	public static PFActivity getActivityWithSenderId(String userId) {
		
		if (friendRequestActivities != null) {
			for (PFActivity activity : friendRequestActivities) {
				if (activity.getSenderId().equals(userId)) {
					return activity;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Get the other user to display on a channel
	 */
	public static PFUser getUserToDisplayOnChannel(PFChannel channel) {
		
		// Whichever side of the channel is not the current user is shown. If the current user is
		// the recipient, the sender is returned.
		if (channel.getSender().getObjectId().equals(currentUser.getObjectId())) {
			return channel.getRecipient();
		}
		
		return channel.getSender();
	}
	
	/**
	 * Remove user
	 */
	public static void removePeople(String userId) {
		
		if (people != null) {
			for (PFUser user : people) {
				if (user.getObjectId().equals(userId)) {
					// The removal inside the for-each loop is followed at once by break, so the
					// loop never advances after the list changes. Only the first matching entry is
					// removed.
					people.remove(user);
					break;
				}
			}
		}
	}
	
	/**
	 * Remove request
	 */
	public static void removeRequest(String fromUserId) {
		
		// remove from request activities
		for (PFActivity activity : friendRequestActivities) {
			// Only the first activity from this sender is removed; this loop and the next assume
			// both lists are non-null.
			if (activity.getSenderId().equals(fromUserId)) {
				friendRequestActivities.remove(activity);
				break;
			}
		}
		
		// remove from friend request
		for (PFUser user : friendRequests) {
			if (user.getObjectId().equals(fromUserId)) {
				friendRequests.remove(user);
				break;
			}
		}
	}
	
	/**
	 * Remove all user data
	 */
	public static void resetData() {
		
		// currentUser, tempUser, the page indexes and onUserDetails are left unchanged.
		people = null;
		friendRequestActivities = null;
		friends = null;
		pendingRequests = null;
		favouriteUsers = null;
		onChattingUser = null;
		friendRequests = null;
		
		latestMessages = null;
	}
	
	
	// Check search
	public static List<PFUser> searchFriendUsers(String searchName) {
		
		// Null means no friends are loaded, which differs from an empty list meaning no matches.
		if (friends == null) {
			return null;
		}
		
		List<PFUser> lstUser = new ArrayList<PFUser>();
		
		for (PFUser user : friends) {
			if (user.getSearchName() != null
					&& user.getSearchName().contains(searchName.toLowerCase())) {
				lstUser.add(user);
			}
		}
		
		return lstUser;
	}
	
	// Check search
	public static List<PFUser> searchUsers(String searchName) {
		
		// Same filter as searchFriendUsers, applied to the people list.
		if (people == null) {
			return null;
		}
		
		List<PFUser> lstUser = new ArrayList<PFUser>();
		
		for (PFUser user : people) {
			if (user.getSearchName() != null
					&& user.getSearchName().contains(searchName.toLowerCase())) {
				lstUser.add(user);
			}
		}
		
		return lstUser;
	}
	
	// check user is on pending list
	public static boolean isUserOnPendingList(PFUser user) {
		
		if (pendingRequests != null) {
			for (PFUser _user : pendingRequests) {
				// Compares object ids, so a different instance of the same user still counts as
				// pending.
				if (_user.getObjectId().equals(user.getObjectId())) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	// Remove favorite user
	public static void removeFavoriteUser(String userId) {
		
		if (favouriteUsers == null) {
			return;
		}
		
		// Only the first equal id is removed, and break ends the loop right after the removal.
		for (String _user : favouriteUsers) {
			if (_user.equals(userId)) {
				favouriteUsers.remove(_user);
				break;
			}
		}
	}
	
}
