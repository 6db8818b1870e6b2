/*
 * Chat row for an image the current user sent. It follows the same inflate-then-bind order as the
 * other holders: it fills the send date and time, loads the photo or thumbnail, and attaches
 * tap-to-open and long-press-to-save handlers. Unlike the guest row, it loads no avatar and checks
 * chatFragment before opening a fragment.
 */
package com.pritelor.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.pritelor.utilities.Utility;
import com.pritelor.view.FragmentFullImage;
import com.pritelor.view.FragmentNewChat;
import com.pritelor.view.customview.ResizableImageView;

public class MessageViewHolderImageMine  extends BaseViewHolder {

	View row;
	Context  context;
	ResizableImageView imgUpload;
	TextView tv_date_send;
	TextView tv_time_send;
	ProgressBar pgLoading;
	
	ImageView im_avatar;
	
	public MessageViewHolderImageMine(FragmentNewChat chatFragment) {
		super(chatFragment);
		
	}

	@Override
	public View getViewHolder() {
		return row;
	}
	
	
	

	@Override
	public View inflaterView(Context context, ViewGroup parent, Object obj) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// row_chat_me_image is inflated against parent without attaching; the views found here are
		// the ones setDataForRow writes.
		row  = inflater.inflate(R.layout.row_chat_me_image, parent, false);
		tv_date_send = (TextView) row.findViewById(R.id.tv_date_send);
		tv_time_send = (TextView) row.findViewById(R.id.tv_time_send);
		imgUpload = (ResizableImageView) row.findViewById(R.id.imgThumb);
		pgLoading = (ProgressBar) row.findViewById(R.id.prgUploadImage);
		
		im_avatar = (ImageView) row.findViewById(R.id.img_avatar);
		
		return row;
	}

	@Override
	public void setDataForRow(Object obj) {
		if (obj instanceof ChatMessage) {
			ChatMessage mMessage =(ChatMessage)obj;
			final PFMessage message = mMessage.message;

			// The date and time strings both come from the message creation time, through two
			// display patterns.
			tv_date_send.setText(Utility.getDateString(message.getCreatedAt(), Constants.messageDisplayDateSend));
			tv_time_send.setText(Utility.getDateString(message.getCreatedAt(), Constants.messageDisplayTimeSend));
			// The photo URL wins when it is non-null, even if empty; in that case the check below
			// clears the image rather than trying the thumbnail.
			String urlStringMe = null;
			if(message.getPhoto() != null)
				urlStringMe = message.getPhoto();
			else
				urlStringMe = message.getThumb();
			if(urlStringMe != null && !urlStringMe.isEmpty()){
			
				ImageManager.displayImage(urlStringMe, imgUpload,new CompletionHandler() {
					
					@Override
					public void downloadImageComplete(Bitmap image) {
						super.downloadImageComplete(image);
						
						// Hides the upload spinner once the image arrives.
						pgLoading.setVisibility(View.GONE);									
					}
				});
			}else{
				imgUpload.setImageDrawable(null);
			}
			// Captured for the click listener, which needs a final reference.
			final String imageUrl = urlStringMe;
			imgUpload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(imageUrl != null){
						if (message.getType().equals(Constants.messageTypeImage)) {
							// A null fragment is logged instead of opened, so the tap does nothing
							// else.
							if (chatFragment != null) {
								FragmentFullImage fullScreen = new FragmentFullImage(message);
								chatFragment.openFragment(
										fullScreen,
										"FragmentFullImage");
							} else {
								Log.e("NULL", "Chat fragment is nil");
							}
							

						}
					}
				}
			});
			
			// A long press shows the save dialog only for messageTypeImage messages.
			imgUpload.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					if (message.getType().equals(Constants.messageTypeImage)) {						
						saveImage(message);							
							
					}
					// Consuming the long press keeps a click from following the save dialog.
					return true;
				}
			});
		}

	}

}
