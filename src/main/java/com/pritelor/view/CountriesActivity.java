/*
 * Lets the user pick a country code from an alphabetised list grouped under one-letter headers,
 * then returns the choice to the caller. onCreate loads the countries from AppCommon.
 * processListCountries sorts them and rebuilds _displayList with a HeaderItem before each letter
 * group, and displayCountriesList pushes that list into one reused adapter. The search action
 * filters the full list and rebuilds the same display list. Tapping a country moves the check
 * mark, and leaving by the back button or system back sends selectedCountry as the "country" extra
 * with RESULT_OK.
 */
package com.pritelor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.adapter.AdapterCountry;
import com.pritelor.model.BaseItem;
import com.pritelor.model.CountryCode;
import com.pritelor.model.HeaderItem;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountriesActivity extends Activity implements View.OnClickListener {
	EditText ed_search;
	ListView lv_countries;

	CountryCode selectedCountry;
	/**
	 * Full list as loaded; every search filters this list, not the currently shown subset.
	 */
	List<CountryCode> _listCountries;

	// adapter for lv
	AdapterCountry mAdapter;
	/**
	 * Mixes headers and countries. The adapter holds this same instance, so it is cleared and
	 * refilled, never replaced.
	 */
	ArrayList<BaseItem> _displayList;

	// selected item in listview
	int _selectedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_contacts);

		((TextView) findViewById(R.id.tvTitleTopBar)).setText("Country Codes");

		ed_search = (EditText) findViewById(R.id.ed_search);

		// Countries load synchronously in onCreate, so the layout's progress bar is hidden
		// straight away.
		findViewById(R.id.pbLoading).setVisibility(View.GONE);

		ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					displayCountriesList(searchCountries(ed_search.getText()
							.toString()));

					Utility.showKeyboard(ed_search, false);

					return true;
				}
				return false;
			}
		});

		lv_countries = (ListView) findViewById(R.id.lv_contact);
		lv_countries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// Positions index into _displayList, which includes header rows; a tap on a header
				// changes nothing.
				BaseItem item = _displayList.get(position);

				if (item instanceof CountryCode) {

					if (selectedCountry != null) {

						// Unchecks the previous choice so that at most one country shows as
						// checked.
						selectedCountry.isChecked = false;
					}

					_selectedIndex = position;
					CountryCode ct = (CountryCode) _displayList
							.get(_selectedIndex);
					ct.isChecked = true;

					mAdapter.notifyDataSetChanged();

					selectedCountry = ct;
				}

			}
		});

		findViewById(R.id.btn_back).setOnClickListener(this);

		_listCountries = AppCommon.getCountries(getApplicationContext());

		displayCountriesList(_listCountries);
	}

	private List<CountryCode> searchCountries(String searchKey) {

		List<CountryCode> lstCt = null;

		if (_listCountries == null || searchKey == "") {

			return lstCt;
		}

		lstCt = new ArrayList<CountryCode>();
		for (CountryCode ct : _listCountries) {

			if (ct.name == null || ct.name == "") {
				continue;
			}

			// Each word is tried on its own, so a country matches if any word appears in its name;
			// for example "new zea" keeps every name containing "new" or "zea".
			String[] names = searchKey.split(" ");
			boolean existed = false;

			for (String name : names) {
				if (ct.name.toLowerCase().contains(name.toLowerCase())) {
					existed = true;
					break;
				}
			}

			if (existed) {
				lstCt.add(ct);
			}
		}

		return lstCt;
	}

	private void processListCountries(List<CountryCode> countries) {

		// Sorting by name first keeps countries ordered within each letter group, because groups
		// are filled in iteration order.
		Collections.sort(countries, new Comparator<CountryCode>() {

			@Override
			public int compare(CountryCode o1, CountryCode o2) {
				return o1.name.compareTo(o2.name);
			}
		});

		Map<String, List<BaseItem>> contactsDict = new HashMap<String, List<BaseItem>>();

		if (_displayList == null) {
			_displayList = new ArrayList<BaseItem>();
		}

		_displayList.clear();

		for (CountryCode ct : countries) {

			// The group key is the name's first character, with its case unchanged; for example
			// "Chad" goes under "C".
			String prefix = ct.name.substring(0, 1);
			List<BaseItem> ctLst = contactsDict.get(prefix);

			// The first country with a new letter creates its group, and the header becomes that
			// group's first item.
			if (ctLst == null) {
				ctLst = new ArrayList<BaseItem>();
				contactsDict.put(prefix, ctLst);

				HeaderItem hdCt = new HeaderItem(prefix);
				ctLst.add(hdCt);
			}
			ctLst.add(ct);
		}

		List<String> keys = new ArrayList<String>(contactsDict.keySet());

		// HashMap key order is arbitrary, so the keys are sorted before the groups are appended.
		Collections.sort(keys);
		for (String key : keys) {
			List<BaseItem> ctLst = contactsDict.get(key);
			_displayList.addAll(ctLst);
		}
	}

	private void displayCountriesList(List<CountryCode> countries) {

		processListCountries(countries);

		// The adapter is created once around _displayList; later calls only notify it of changes.
		if (mAdapter == null) {

			mAdapter = new AdapterCountry(this, _displayList);
			lv_countries.setAdapter(mAdapter);

		}

		mAdapter.notifyDataSetChanged();
	}

	private void setCountryItent() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// selectedCountry is null if no country was tapped, and it is still sent with RESULT_OK.
		bundle.putSerializable("country", selectedCountry);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_back:
			setCountryItent();
			finish();
			Utility.showKeyboard(ed_search, false);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		setCountryItent();
		super.onBackPressed();
		Utility.showKeyboard(ed_search, false);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
}
