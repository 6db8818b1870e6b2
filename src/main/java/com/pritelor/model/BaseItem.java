/*
 * Contract for list rows: a view-type index and a row view, reusing convertView when one is given.
 */
package com.pritelor.model;

import android.view.LayoutInflater;
import android.view.View;

public interface BaseItem {

	int getViewType();
	View getView(LayoutInflater inflater, View convertView);
}
