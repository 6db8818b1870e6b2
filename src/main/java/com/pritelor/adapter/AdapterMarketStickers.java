/*
 * Shows stickers in a grid. Each cell loads its image URL through ImageManager, with a spinner
 * shown until the download handler runs.
 */
package com.pritelor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dratavan.telrivia.R;
import com.pritelor.parsemodels.PFSticker;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.ImageManager;

import java.util.List;

public class AdapterMarketStickers extends BaseAdapter {

    List<PFSticker> _listStickers;
    private Context ctx;

    public AdapterMarketStickers(Context context, List<PFSticker> _listObjects) {
        ctx             = context;
        // Stores the caller's list itself, so later changes to it are what getCount and getView
        // see.
        _listStickers   = _listObjects;

    }

    @Override
    public int getCount() {
        return _listStickers.size();
    }

    @Override
    public Object getItem(int position) {
        return _listStickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {


        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so layout attributes on the layout's root view are not
            // applied.
            view = mInflater.inflate(R.layout.row_sticker_girditem, null);
        }


        final PFSticker sticker          = _listStickers.get(position);
        ImageView img_thumb              = (ImageView) view.findViewById(R.id.img_sticker_thumb);
        final ProgressBar pg_loading     = (ProgressBar) view.findViewById(R.id.pb_loading);
        // The spinner is turned on and the image cleared before loading, so a reused cell does not
        // show the previous sticker's image.
        pg_loading.setVisibility( View.VISIBLE );
        img_thumb.setImageDrawable(null);
        String imageUrl;
        // Falls back to the big image when there is no thumbnail, so getBigImage() must then be
        // non-null.
        if ( sticker.getThumbImage() == null ) {
            imageUrl = sticker.getBigImage().getUrl();
        } else {
            imageUrl = sticker.getThumbImage().getUrl();
        }

        // When the download finishes, only the spinner is hidden; the bitmap is not used here.
        ImageManager.displayImage( imageUrl, img_thumb,
                new CompletionHandler() {
                    @Override
                    public void downloadImageComplete( Bitmap bitmap ) {
                        pg_loading.setVisibility( View.GONE );
                    }
                });

        return view;
    }
}
