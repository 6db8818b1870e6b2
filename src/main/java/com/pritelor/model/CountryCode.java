/*
 * Country entry with a dialing code, drawn as a row_country_code list row whose check mark follows
 * isChecked. It is Serializable, with a fixed serialVersionUID.
 */
package com.pritelor.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.adapter.AdapterContact;

import java.io.Serializable;

public class CountryCode implements BaseItem,Serializable{

	private static final long serialVersionUID = 1L;
	public String name;
	public String countryCode;
	public String dialingCode;
	public boolean isChecked;
	
	@Override
	public int getViewType() {
		// Uses AdapterContact's LIST_ITEM ordinal as its view type.
		return AdapterContact.RowType.LIST_ITEM.ordinal();
	}
	@Override
		public View getView(LayoutInflater inflater, View convertView) {
			if (convertView == null) {	
		        convertView = inflater.inflate(R.layout.row_country_code, null);
			}		
			TextView tv_name = ((TextView) convertView.findViewById(R.id.tv_country_name));
			TextView tv_code = ((TextView) convertView.findViewById(R.id.tv_code));
			ImageView checkImageView = ((ImageView) convertView.findViewById(R.id.img_selected));
			// INVISIBLE keeps the check mark's space, so names line up whether or not a row is
			// checked.
			if(isChecked)
				checkImageView.setVisibility(View.VISIBLE);
			else 
				checkImageView.setVisibility(View.INVISIBLE);
			tv_name.setText(name);
			tv_code.setText(dialingCode);
			return convertView;
	}	
}
