/*
 * Base for chat row holders: a subclass inflates its layout once, returns it, then binds a row
 * object into it. It also sizes image views to at most 240 by 160 px and tells whether a message
 * was sent by the current user. It shows a yes/no dialog that saves a message photo through the
 * chat fragment's activity.
 */
package com.pritelor.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pritelor.parsemodels.PFMessage;
import com.pritelor.utilities.ImageManager;
import com.pritelor.utilities.UserManager;
import com.pritelor.view.FragmentNewChat;

abstract public class  BaseViewHolder {
	final static public int FIXED_WIDTH = 240;
	final static public int FIXED_HEIGHT = 160;
	public FragmentNewChat chatFragment;
	public BaseViewHolder(FragmentNewChat chatfragment){
		chatFragment = chatfragment;
	}
	public abstract View inflaterView(Context context, ViewGroup parent, Object obj);
	public abstract View getViewHolder();
	public abstract void setDataForRow(Object obj);
	/**
	 * Reuses the passed params when present, so the caller's view keeps its other layout rules;
	 * otherwise creates new ones.
	 */
	public RelativeLayout.LayoutParams setDefaultLayoutParamsImage(RelativeLayout.LayoutParams mLayoutParams){
		if(mLayoutParams == null){
			mLayoutParams = new RelativeLayout.LayoutParams(FIXED_WIDTH, FIXED_HEIGHT);
		}else{
			mLayoutParams.width = FIXED_WIDTH;
			mLayoutParams.height = FIXED_HEIGHT;
		}
		return mLayoutParams;
	}
	
	
	
	/**
	 * arr_size holds width and height as decimal strings; Integer.valueOf throws
	 * NumberFormatException on anything else.
	 */
	public RelativeLayout.LayoutParams setNewLayoutParamsImage(RelativeLayout.LayoutParams mLayoutParams,String[] arr_size){
		if(arr_size == null || arr_size.length < 2){
			return setDefaultLayoutParamsImage(mLayoutParams);
		}else{
			if(mLayoutParams == null){
				mLayoutParams = new RelativeLayout.LayoutParams(Integer.valueOf(arr_size[0]), Integer.valueOf(arr_size[1]));
			}else{
				mLayoutParams.width = Integer.valueOf(arr_size[0]);
				mLayoutParams.height = Integer.valueOf(arr_size[1]);
			}
			// Zero or oversized values fall back to the full default box: {200,150} stays 200x150,
			// but {300,100} becomes 240x160.
			if(mLayoutParams.width == 0 || mLayoutParams.width > FIXED_WIDTH || mLayoutParams.height == 0
					|| mLayoutParams.height > FIXED_HEIGHT){
				mLayoutParams.width = FIXED_WIDTH;
				mLayoutParams.height = FIXED_HEIGHT;
			}
		}
		return mLayoutParams;
	}
	
	/**
	 * Compares the message sender id against the logged-in user's object id;
	 * UserManager.currentUser must be set.
	 */
	public boolean isMyMessage(PFMessage message){
		return message.getSenderId().equals(UserManager.currentUser.getObjectId());
	}

	public void saveImage(final PFMessage message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(chatFragment.getActivity());
		alertDialog.setTitle("Save photo");
		alertDialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ImageManager.savePhoto(message, chatFragment.getActivity());
					}
				});

		alertDialog.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}
}
