/*
 * Lists four fixed message lifetimes and marks the one matching the value stored under
 * Constants.keyLifeTime. A view holder avoids repeated view lookups.
 */
package com.pritelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Constants;

public class AdapterLifeTime extends BaseAdapter {

    Context mContext;

    public AdapterLifeTime(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed; callers get null and must use the position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's two views in the row's tag, so a recycled row needs no findViewById.
     */
    static class MessageViewHolder {
        TextView tv_name;
        ImageView im_checked;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MessageViewHolder viewHolder;

        if (view == null) {
            LayoutInflater lf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = lf.inflate(R.layout.row_message_lifetime, parent, false);

            viewHolder = new MessageViewHolder();
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.im_checked = (ImageView) view.findViewById(R.id.img_checked);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) view.getTag();
        }


        // Labels are fixed by position; any position from 3 up reads "24 Hours".
        if(position==0) viewHolder.tv_name.setText("1 Minute");
        else if(position==1) viewHolder.tv_name.setText("15 Minutes");
        else if(position==2) viewHolder.tv_name.setText("1 Hour");
        else viewHolder.tv_name.setText("24 Hours");

        // check
        int lifeTime = AppCommon.getInt(Constants.keyLifeTime);
        // A row is checked only when the stored value equals that row's number; for example, row 2
        // needs 60*60 = 3600. Any other value leaves every row unchecked. INVISIBLE is set
        // explicitly because a recycled row may still show a check.
        if(lifeTime==60 && position==0) viewHolder.im_checked.setVisibility(View.VISIBLE);
        else if(lifeTime==15*60 && position==1) viewHolder.im_checked.setVisibility(View.VISIBLE);
        else if(lifeTime==60*60 && position==2) viewHolder.im_checked.setVisibility(View.VISIBLE);
        else if(lifeTime==24*60*60 && position==3) viewHolder.im_checked.setVisibility(View.VISIBLE);
        else viewHolder.im_checked.setVisibility(View.INVISIBLE);

        return view;
    }
}
