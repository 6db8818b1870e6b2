/*
 * Fills a sticker grid with one thumbnail per sticker in a package. A sticker with a stored local
 * image path is loaded from that file through Universal Image Loader; otherwise ImageManager
 * downloads the thumbnail URL, or the big image URL when no thumbnail is set, and hides the cell's
 * progress bar when it completes.
 */
package com.pritelor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dratavan.telrivia.R;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.ImageManager;
import com.pritelor.utilities.TextUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrivia.database.DBSticker;

import java.io.File;
import java.util.List;

public class AdapterPackageDetails extends BaseAdapter {
    List<DBSticker> _listStickers;
    private Context ctx;

    public AdapterPackageDetails(Context context, List<DBSticker> _listObjects) {
        ctx = context;
        _listStickers = _listObjects;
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
    public View getView(final int position, View view, ViewGroup parent) {

        // A row is inflated without a parent only when no cell is offered for reuse.
        View rowView = view;
        if (rowView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_sticker_girditem, null);
        }

        DBSticker sticker = _listStickers.get(position);
        ImageView img_thumb = (ImageView) rowView.findViewById(R.id.img_sticker_thumb);
        final ProgressBar pg_loading = (ProgressBar) rowView.findViewById(R.id.pb_loading);

        // Reset on every bind so a reused cell shows the spinner and no old sticker until the new
        // image arrives.
        pg_loading.setVisibility(View.VISIBLE);
        img_thumb.setImageDrawable(null);

        // E.g. a sticker with no local path and an empty thumbnail URL falls through to its big
        // image URL.
        if(TextUtils.isEmpty(sticker.getLocalImage())) {
            ImageManager.displayImage(TextUtils.isEmpty(sticker.getThumbImage())?sticker.getBigImage():sticker.getThumbImage(), img_thumb, new CompletionHandler() {
                @Override
                public void downloadImageComplete(Bitmap bitmap) {
                    pg_loading.setVisibility(View.GONE);
                }
            });
        }else{
            // The file URI is decoded before display, turning percent-escapes back into plain
            // characters; when the file is missing the cell stays empty.
            File imgFile = new File(sticker.getLocalImage());
            if(imgFile.exists()){
                String fileUri = Uri.fromFile(imgFile).toString();
                String decodedUri = Uri.decode(fileUri);
                ImageLoader.getInstance().displayImage(decodedUri, img_thumb);
            }

            // Hidden at once for local files because no download callback will follow.
            pg_loading.setVisibility(View.GONE);
        }

        return rowView;
    }

}
