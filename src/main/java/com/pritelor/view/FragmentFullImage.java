/*
 * Shows the photo attached to one PFMessage at full size and lets the user save it to the gallery.
 * The message comes from the one-argument constructor and is kept across recreation through the
 * saved-state bundle. The first onCreateView inflates the layout, sets up the header and starts
 * the download. The download button stays hidden until ImageManager's completion callback, and
 * confirming the save dialog passes the ImageView's bitmap to ImageManager.savePhoto under the
 * message id.
 */
package com.pritelor.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dratavan.telrivia.R;
import com.pritelor.parsemodels.PFMessage;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.ImageManager;
import com.pritelor.view.customview.BaseFragment;

public class FragmentFullImage extends BaseFragment{
	public static final String MY_TAG = "FragmentFullImage";
    public static final String URL = "URL";
    ImageView imageView;
    ProgressBar pgBar;
    private PFMessage _pfMessage;
    public FragmentFullImage()
    {
    }
    public FragmentFullImage(PFMessage message)
    {
        this._pfMessage = message;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates comes back through the empty constructor.
        if (savedInstanceState != null) {
            _pfMessage = savedInstanceState.getParcelable("message");
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same "message" key that onCreate reads back, so the two keys must stay
        // equal.
        outState.putParcelable("message", _pfMessage);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	if(container == null)
			return null;
		// A view kept from an earlier pass is detached from its old parent so it can be returned
		// and attached again; header setup and the image load run only on the first inflation.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null)
				parent.removeView(mView);
		} else {
			mView = inflater.inflate(R.layout.fragment_full_image, container, false);
    	
			imageView = (ImageView)mView.findViewById(R.id.img_fullImage);
		    
		    //Set init navigation header view
		    initViewHeader();
		    pgBar = (ProgressBar)mView.findViewById(R.id.pbLoading);
		    setTitle("");
		    this.setRightButtonImage(R.drawable.icon_download);
		    this.setLeftButtonImage(R.drawable.btn_nav_back);
		    displayImage();
		}
		return mView;
    }
    @Override
    public void leftHeaderButtonClick() {
        this.pushBackToPrevious();
    }
    @Override
    public void rightHeaderButtonClick() {
    new AlertDialog.Builder(this.getActivity())
            .setTitle("Save Photo")
            .setMessage("Save this photo to gallery?")
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The drawable is cast to BitmapDrawable, so the save relies on a bitmap
                    // having been set; the button that opens this dialog only turns visible in
                    // displayImage's completion callback.
                    ImageManager.savePhoto(_pfMessage.getMessageId(), ((BitmapDrawable) imageView.getDrawable()).getBitmap(),getActivity());
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
    }
    private void displayImage(){
        // Uses the full photo URL when it is non-null and non-empty, otherwise the thumbnail URL;
        // for example an empty photo string falls back to the thumb.
        String imageUrl = _pfMessage.getPhoto() != null && !_pfMessage.getPhoto().isEmpty() ? _pfMessage.getPhoto() : _pfMessage.getThumb();
        // Hidden before the load starts so the save dialog cannot open on an empty ImageView.
        setHeaderRightButtonState(View.GONE);
        ImageManager.displayImage(imageUrl, imageView,new CompletionHandler()
        {
            @Override
            public void downloadImageComplete(Bitmap bitmap)
            {
                // Runs when the download finishes: the spinner goes away and the save button
                // becomes usable.
                pgBar.setVisibility(View.GONE);
                setHeaderRightButtonState(View.VISIBLE);
            }
        });
        
}
}
