/*
 * Address-book or social-network contact shown as one invitation list row. getPhone picks a number
 * to display, and getView fills a recycled or new row_contact view. Social contacts show a name
 * and load a remote avatar; others show a name, a phone number and a placeholder avatar.
 */
package com.pritelor.model;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.adapter.AdapterContact;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.ImageManager;
import com.pritelor.view.FragmentInvitation;

public class Contact implements BaseItem{

	public String name;
	public String homePhone;
	public String workPhone;
	public String otherPhone;
	public String mobilePhone;
	public FragmentInvitation.InviteType type;
	public String imageURL; //only for contact from social network
	public String socialId;
	/**
	 * Returns the first set number in the order mobile, home, work, other, or null when none is
	 * set.
	 */
	public String getPhone(){
		if(mobilePhone != null)
			return mobilePhone;
		if(homePhone != null)
			return homePhone;
		if(workPhone != null)
			return workPhone;
		if(otherPhone != null)
			return otherPhone;
		return null;
	}

	@Override
	public int getViewType() {
		return AdapterContact.RowType.LIST_ITEM.ordinal();
	}
	@Override
		public View getView(LayoutInflater inflater, View convertView) {
			// Inflates only when the list offers no recycled row; every branch below resets all
			// visibilities because a reused row may still hold the other layout.
			if (convertView == null) {	
		        convertView = inflater.inflate(R.layout.row_contact, null);
			}
		
			TextView tv_phone_name = ((TextView) convertView.findViewById(R.id.tv_phone_name));
			TextView tv_facebook_name = ((TextView) convertView.findViewById(R.id.tv_fb_name));
			TextView tv_phone = ((TextView) convertView.findViewById(R.id.tv_phone));
			final ProgressBar pgLoading = (ProgressBar)convertView.findViewById(R.id.pbLoadingImage);
			final ImageView avatarImageView = (ImageView) convertView.findViewById(R.id.img_icon_user);
			
			if (type == FragmentInvitation.InviteType.kFacebook||type== FragmentInvitation.InviteType.kTwitter){
				tv_phone.setVisibility(View.GONE);
				tv_phone_name.setVisibility(View.GONE);
				tv_facebook_name.setVisibility(View.VISIBLE);
				tv_facebook_name.setText(name);		
				pgLoading.setVisibility(View.VISIBLE);
				// Clears the recycled avatar and shows the spinner until the download callback
				// center-crops the bitmap to a kUserIconSize square and hides the spinner.
				avatarImageView.setImageDrawable(null);
				ImageManager.displayImage(imageURL,avatarImageView, new CompletionHandler() {
					
					@Override
					public void downloadImageComplete(Bitmap image) {
						pgLoading.setVisibility(View.GONE);
						Bitmap imgResize = AppCommon.scaleCenterCrop(image, Constants.kUserIconSize, Constants.kUserIconSize);
						avatarImageView.setImageBitmap(imgResize);
					}
				});

			}else{				
				avatarImageView.setImageResource(R.drawable.icon_avatar);
				// INVISIBLE rather than GONE keeps the spinner's space, so the row layout does not
				// shift.
				pgLoading.setVisibility(View.INVISIBLE);
				tv_facebook_name.setVisibility(View.GONE);
				tv_phone_name.setVisibility(View.VISIBLE);
				tv_phone.setVisibility(View.VISIBLE);
				tv_phone_name.setText(name);
				tv_phone.setText(getPhone());	
				
			}			
			return convertView;
	}
	
	
}
