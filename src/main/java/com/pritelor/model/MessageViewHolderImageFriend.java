/*
 * Chat row for an image from the other user. inflaterView builds row_chat_guest_image and caches
 * its views. setDataForRow then fills the send date and time and loads the chatting user's avatar
 * and the message image. It wires a tap to open the image full screen and a long press to offer
 * saving it.
 */
package com.pritelor.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.parsemodels.PFMessage;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.ImageManager;
import com.pritelor.utilities.UserManager;
import com.pritelor.utilities.Utility;
import com.pritelor.view.FragmentFullImage;
import com.pritelor.view.FragmentNewChat;
import com.pritelor.view.customview.ResizableImageView;

public class MessageViewHolderImageFriend extends  BaseViewHolder {

	/**
	 * Each view field is assigned in inflaterView and is null until it runs.
	 */
	View row;
	Context  context;
	ResizableImageView imgUpload;
	TextView tv_date_send;
	TextView tv_time_send;
	ProgressBar pgLoading;
	ImageView im_avatar;
	ProgressBar pg_avatar_loading;
	
	
	public MessageViewHolderImageFriend(FragmentNewChat chatFragment) {
		super(chatFragment);
		
	}

	@Override
	public View inflaterView(Context context, ViewGroup parent, Object obj) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row  = inflater.inflate(R.layout.row_chat_guest_image, parent, false);
		tv_date_send = (TextView) row.findViewById(R.id.tv_date_send);
		tv_time_send = (TextView) row.findViewById(R.id.tv_time_send);
		imgUpload = (ResizableImageView) row.findViewById(R.id.imgThumb);
		pgLoading = (ProgressBar) row.findViewById(R.id.prgUploadImage);
		pg_avatar_loading =  (ProgressBar) row.findViewById(R.id.pb_loading);
		im_avatar = (ImageView) row.findViewById(R.id.img_avatar);
		return row;
	}

	@Override
	public void setDataForRow(Object obj) {
		if (obj instanceof ChatMessage) {
			ChatMessage mMessage =(ChatMessage)obj;
			final PFMessage message = mMessage.message;
			
			// Both texts come from the same creation time, formatted with a date pattern and a
			// time pattern.
			tv_date_send.setText(Utility.getDateString(message.getCreatedAt(), Constants.messageDisplayDateSend));
			tv_time_send.setText(Utility.getDateString(message.getCreatedAt(), Constants.messageDisplayTimeSend));
			
			// The avatar comes from UserManager.onChattingUser, not from the message, so that user
			// must be set before binding.
			ImageManager.displayImage(UserManager.onChattingUser.getThumbUrl() , im_avatar,
					new CompletionHandler() {
				
				@Override
				public void downloadImageComplete(Bitmap image) {
					super.downloadImageComplete(image);
					
					pg_avatar_loading.setVisibility(View.GONE);									
				}
			});	
			
			// Prefers the full photo URL and falls back to the thumbnail when the photo is null.
			String urlStringFriend = null;
			if(message.getPhoto() != null)
				urlStringFriend = message.getPhoto();
			else
				urlStringFriend = message.getThumb();
			// With no usable URL the image is cleared; the upload spinner is hidden only by a
			// completed download.
			if(urlStringFriend != null && !urlStringFriend.isEmpty()){
			
				ImageManager.displayImage(urlStringFriend,imgUpload,new CompletionHandler() {
					
					@Override
					public void downloadImageComplete(Bitmap image) {
						super.downloadImageComplete(image);
						
						pgLoading.setVisibility(View.GONE);									
					}
				});
			}else{
				imgUpload.setImageDrawable(null);
			}
			// Effectively final copy, so the anonymous listener can read the chosen URL.
			final String imageUrl = urlStringFriend;
			imgUpload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap opens the full-screen image only when a URL was chosen and the message
					// type equals messageTypeImage.
					if(imageUrl != null){
						if (message.getType().equals(Constants.messageTypeImage)) {
							FragmentFullImage fullScreen = new FragmentFullImage(message);
							chatFragment.openFragment(
									fullScreen,
									"FragmentFullImage");
						}
					}
				}
			});
			
			imgUpload.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					// A long press offers the save dialog from BaseViewHolder, for image messages
					// only.
					if (message.getType().equals(Constants.messageTypeImage)) {
						saveImage(message);
					}
					// Returning true consumes the press, so the click listener does not also run
					// after the save dialog.
					return true;
				}

			});		

		}
		
		
	}

	@Override
	public View getViewHolder() {
		return row;
	}
	

}
