/*
 * Chat row holding only a date header: inflaterView builds row_chat_date and must run before
 * setDataForRow, which writes ChatMessage.header into it.
 */
package com.pritelor.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.view.FragmentNewChat;

public class MessageViewHolderDate extends  BaseViewHolder {
	
	Context context ;
	TextView tv_date;
	View row;
	
	
	public MessageViewHolderDate(FragmentNewChat chatFragment) {
		super(chatFragment);
	}

	@Override
	public View getViewHolder() {
		return row;
	}

	@Override
	public View inflaterView(Context context, ViewGroup parent, Object obj) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing parent with attachToRoot false gives the row layout params from the list without
		// adding the row to it.
		row  = inflater.inflate(R.layout.row_chat_date, parent, false);
		tv_date = (TextView) row.findViewById(R.id.tv_chat_date);
		this.context = context;
		return row;
	}
	
	@Override
	public void setDataForRow(Object obj) {
		// Any other object leaves the previous text in place.
		if (obj instanceof ChatMessage) {
			ChatMessage mMessage =(ChatMessage)obj;
			tv_date.setText(mMessage.header);
		}
	}

	
	
}
