/*
 * Shows the profile of the user held in the static UserManager.onUserDetails, which must be set
 * before this fragment builds its view, and lets the logged-in user act on that user from the
 * right header button. The button's icon and action follow the friend and favorite flags: a
 * non-friend gets a friend request, and a friend is added to or removed from favorites. The avatar
 * is loaded through ImageManager and cropped square, and the progress bar is hidden once the image
 * arrives.
 */
package com.pritelor.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.ImageManager;
import com.pritelor.utilities.UserManager;
import com.pritelor.utilities.Utility;
import com.pritelor.view.customview.BaseFragment;
import com.parse.ParseException;

public class FragmentUserDetails extends BaseFragment {

	public static final String MY_TAG = "FragmentUserDetails";
	public static final String URL = "URL";

	ProgressBar pgBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}

		// The view is built once; later calls detach it from its old parent and return it, so the
		// status, icons and avatar are not refreshed.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}

		} else {
			mView = inflater.inflate(R.layout.fragment_user_details, container,
					false);

			pgBar = (ProgressBar) mView.findViewById(R.id.pbLoading);

			TextView tv_status = (TextView) mView
					.findViewById(R.id.tv_user_status);
			tv_status.setText(UserManager.onUserDetails.getStatus());

			initViewHeader();
			
			// do friend checking
			if (UserManager.onUserDetails.isFriendOfLoggedUser()) {
				if (!UserManager.onUserDetails.isFavouriteOfLoggedUser()) {
					setRightButtonImage(R.drawable.icon_favorite);
				} else {
					setRightButtonImage(R.drawable.icon_favorite_full_highlighted);
				}
			} else {
				setRightButtonImage(R.drawable.ic_add);
			}
			
			setLeftButtonImage(R.drawable.btn_nav_back);
			
			displayUserInfo();
		}

		return mView;
	}

	private void displayUserInfo() {
		setTitle(UserManager.onUserDetails.getDisplayName() + "'s Profile");

		final String url = UserManager.onUserDetails.getPictureUrl();

		final ImageView img_avatar = (ImageView) mView
				.findViewById(R.id.img_bigImage);

		// With an empty URL the delivered bitmap is shown uncropped and scaled by CENTER_CROP.
		if (url.isEmpty()) {
			img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		ImageManager.displayImage(url, img_avatar, new CompletionHandler() {

			@Override
			public void downloadImageComplete(Bitmap bitmap) {
				super.downloadImageComplete(bitmap);

				// The spinner is hidden as soon as the image callback fires.
				pgBar.setVisibility(View.GONE);

				Bitmap cropped = bitmap;
				// Otherwise the bitmap is center-cropped to a kScreenWidth by kScreenWidth square,
				// for example 1080 by 1080 when kScreenWidth is 1080.
				if (url.isEmpty()) {
					// keep it as it is
					img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					// we'll crop 1:1
					cropped = AppCommon.scaleCenterCrop(bitmap,
							Constants.kScreenWidth, Constants.kScreenWidth);
				}

				img_avatar.setImageBitmap(cropped);
			}

		});
	}

	@Override
	public void leftHeaderButtonClick() {
		pushBackToPrevious();
	}

	@Override
	public void rightHeaderButtonClick() {
		// The flags are read again at tap time to choose between removing a favorite, adding one
		// and sending a friend request.
		if (UserManager.onUserDetails.isFriendOfLoggedUser()) {
			// already friend
			if (UserManager.onUserDetails.isFavouriteOfLoggedUser()) {
				Utility.showDialog(getActivity(), "Remove favorite...", false);
				ServiceManager.removeMyFavorite(
						UserManager.onUserDetails.getObjectId(),
						new ParseHandler() {

							@Override
							public void done(Object result, ParseException ex) {
								// The dialog is closed before the result is checked, so it also
								// goes away on failure.
								Utility.hideDialog();
								super.done(result, ex);
								// Removal judges success by its Boolean result and otherwise shows
								// ex's message; the other two calls judge by ex alone.
								boolean succeeded = (Boolean) result;
								if (!succeeded) {
									Utility.showToast(getActivity(),
											ex.getMessage(), 5);
								} else {
									setRightButtonImage(R.drawable.icon_favorite);
								}
							}
						});
			} else {
				Utility.showDialog(getActivity(), "Adding to favorite...",
						false);
				ServiceManager.addToFavorite(UserManager.onUserDetails
						.getObjectId(), new ParseHandler() {

					@Override
					public void done(Object result, ParseException ex) {
						Utility.hideDialog();
						super.done(result, ex);
						if (ex != null) {
							Utility.showToast(getActivity(), ex.getMessage(), 5);
						} else {
							// On success the icon switches to the filled favorite icon, matching
							// the state the next tap will act on.
							setRightButtonImage(R.drawable.icon_favorite_full_highlighted);
						}
					}
				});
			}
		} else {
			Utility.showDialog(getActivity(), "Sending request...", false);
			ServiceManager.sendFriendRequest(
					UserManager.onUserDetails, new ParseHandler() {

						@Override
						public void done(Object result, ParseException ex) {
							Utility.hideDialog();
							super.done(result, ex);
							if (ex != null) {
								Utility.showToast(getActivity(),
										ex.getMessage(), 5);
							} else {
								// Once the request is sent, the right button is hidden, leaving no
								// further header action on this screen.
								setHeaderRightButtonState(View.INVISIBLE);
								Utility.showToast(getActivity(),
										"Friend request sent", 10);
							}
						}
					});
		}

	}
}
