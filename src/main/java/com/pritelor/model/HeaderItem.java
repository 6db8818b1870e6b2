package com.pritelor.model;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pritelor.adapter.AdapterContact;

/**
 * A section header row in the contact and country lists, showing the section's letter.
 */
public class HeaderItem implements BaseItem {

    public String title;

    public HeaderItem(String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        return AdapterContact.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
        }
        // A recycled header view is re-bound to this title.
        TextView tv_title = (TextView) convertView.findViewById(android.R.id.text1);
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setText(title);
        return convertView;
    }
}
