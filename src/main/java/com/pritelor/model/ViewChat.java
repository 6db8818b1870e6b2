/*
 * Abstract base for chat views whose subclasses fill in data and click actions. Each constructor
 * call overwrites the static pfMessage, so all instances share the message of the one built last.
 */
package com.pritelor.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.parsemodels.PFMessage;
import com.pritelor.utilities.UserManager;

public abstract class ViewChat extends View {
    View convertView;
    Context context;
    public static PFMessage pfMessage;

    public ViewChat(Context context, ViewGroup parent, PFMessage message) {
        super(context);
        this.context = context;
        ViewChat.pfMessage = message;
    }

    public abstract void setDataForView();
    public abstract void setOnClickViewAction();

    /**
     * True when the sender id equals the logged-in user's object id; UserManager.currentUser must
     * be set.
     */
    public static boolean isMyMessage(PFMessage message) {
        return message.getSenderId().equals(UserManager.currentUser.getObjectId());
    }
}
