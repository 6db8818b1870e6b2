/*
 * Abstract row helper with the same inflate, fetch and bind contract as BaseViewHolder and the
 * same image sizing and sender check, but with no chat fragment reference and no save dialog.
 */
package com.pritelor.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pritelor.parsemodels.PFMessage;
import com.pritelor.utilities.UserManager;

abstract public class InflaterHelper {
	final static public int FIXED_WIDTH = 240;
	final static public int FIXED_HEIGHT = 160;
	
	public abstract View inflaterView(Context context, ViewGroup parent, Object obj);
	public abstract View getViewHolder();
	public abstract void setDataForRow(Object obj);
	/**
	 * Applies the fixed 240x160 box, editing the given params in place or creating them when null.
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
	 * With fewer than two size strings, falls back to the fixed box; otherwise parses both, and
	 * any zero or oversized side, as in {250,100}, resets both to 240x160.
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
			if(mLayoutParams.width == 0 || mLayoutParams.width > FIXED_WIDTH || mLayoutParams.height == 0
					|| mLayoutParams.height > FIXED_HEIGHT){
				mLayoutParams.width = FIXED_WIDTH;
				mLayoutParams.height = FIXED_HEIGHT;
			}
		}
		return mLayoutParams;
	}
	
	public boolean isMyMessage(PFMessage message){
		return message.getSenderId().equals(UserManager.currentUser.getObjectId());
	}
}
