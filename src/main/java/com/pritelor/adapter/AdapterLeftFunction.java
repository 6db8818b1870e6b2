/*
 * Fills the side menu. Each row's text comes from the left_function string array, and its icon
 * comes from a fixed mapping by position.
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

public class AdapterLeftFunction extends BaseAdapter {

    Context mContext;

    public AdapterLeftFunction(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Reads the array from resources on every call, so the row count always follows the
        // array's length.
        return mContext.getResources().getStringArray(R.array.left_function).length;
    }

    @Override
    public String getItem(int position) {
        return mContext.getResources().getStringArray(R.array.left_function)[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new one only otherwise.
        if (view == null) {
            LayoutInflater lf = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with false applies its layout params without attaching.
            view = lf.inflate(R.layout.row_item_left_function, parent, false);
        }

        TextView tvName = (TextView) view.findViewById(R.id.tv_row_left_function);
        ImageView img = (ImageView) view.findViewById(R.id.img_row_left_function);

        // Icons are chosen by position alone, so the array's order must match these cases.
        // Positions past 6 match no case and set no image.
        switch (position) {
            case 0:img.setImageResource(R.drawable.ic_people);
                break;

            case 1:img.setImageResource(R.drawable.ic_message);
                break;

            case 2:img.setImageResource(R.drawable.icon_sticker_market);
                break;

            case 3:img.setImageResource(R.drawable.icon_invitation);
                break;

            case 4:img.setImageResource(R.drawable.icon_notifications);
                break;

            case 5:img.setImageResource(R.drawable.ic_setting);
                break;

            case 6:img.setImageResource(R.drawable.ic_logout);
                break;
        }

        tvName.setText(getItem(position));

        return view;
    }
}
