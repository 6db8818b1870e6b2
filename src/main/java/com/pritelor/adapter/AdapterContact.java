/*
 * Shows a mixed list of BaseItem rows, each of which builds its own view. It declares two row
 * types so that ListView recycles headers and list rows separately.
 */
package com.pritelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pritelor.model.BaseItem;
import com.pritelor.model.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdapterContact extends ArrayAdapter<BaseItem> {

    ArrayList<BaseItem> listUser;
    Map<String, List<Contact>>  contactsDict;

    private Context ctx;
    boolean isUserList;

    public AdapterContact(Context context, List<BaseItem> _listObjects) {
        super(context, 0, _listObjects);

        ctx = context;

        if ( _listObjects != null ) {
            // The list must be an ArrayList, or this cast throws; a null list leaves listUser
            // null.
            listUser = (ArrayList<BaseItem>) _listObjects;
        }
    }


    public void AddUsers(List<Contact> users, boolean isAppendMode) {

    }

    /**
     * Rendering is delegated to the item, which gets the recycled convertView to reuse or replace.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        BaseItem item = getItem(position);
        return item.getView(mInflater, convertView);
    }


    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    /**
     * getViewType() must return 0 or 1, because ListView requires a type from 0 to
     * getViewTypeCount() - 1.
     */
    @Override
    public int getItemViewType(int position) {
        BaseItem item = getItem(position);
        return item.getViewType();
    }

    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }
}
