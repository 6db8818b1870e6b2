/*
 * Shows sticker packages as rows, each with a price, an optional text color and a thumbnail that
 * ImageManager loads while a spinner stays visible.
 */
package com.pritelor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.parsemodels.PFStickerPackage;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class AdapterMarketPackages extends BaseAdapter {
    ArrayList<PFStickerPackage> _listPackages;
    private Context ctx;

    public AdapterMarketPackages(Context context, List<PFStickerPackage> _listObjects) {
        // Keeps the caller's list itself rather than a copy. The list must be an ArrayList, or
        // this cast throws.
        _listPackages = (ArrayList<PFStickerPackage> ) _listObjects;
        ctx = context;
    }

    @Override
    public int getCount() {
        return _listPackages.size();
    }

    @Override
    public Object getItem(int i) {
        return _listPackages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Reuses a recycled row when one is given; otherwise inflates with the parent's layout
        // params without attaching.
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = mInflater.inflate(R.layout.row_sticker_package, viewGroup, false);
        }

        final PFStickerPackage stickerPackage = _listPackages.get(i);

        TextView tv_price = (TextView) view.findViewById(R.id.tv_pk_price);
        tv_price.setText(stickerPackage.getPrice());

        // getColor() must be a string that Color.parseColor accepts, such as "#FF8800", or it
        // throws. With no color, the text color is left unchanged.
        if ( stickerPackage.getColor() != null ) {
            tv_price.setTextColor(Color.parseColor(stickerPackage.getColor()));
        }

        ImageView img_pk_thumb = (ImageView)view.findViewById(R.id.img_package_thumb);
        final ProgressBar pgLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
        // Showing the spinner and clearing the image first keeps a recycled row from showing the
        // previous package's thumbnail while the new one loads.
        pgLoading.setVisibility( View.VISIBLE );
        img_pk_thumb.setImageDrawable(null);

        // The handler only hides the spinner; the bitmap it receives is not used here.
        ImageManager.displayImage( stickerPackage.getThumbImage(), img_pk_thumb,
                new CompletionHandler() {
                    @Override
                    public void downloadImageComplete( Bitmap bitmap ) {
                        pgLoading.setVisibility( View.GONE );
                    }
                });
        return view;
    }
}
