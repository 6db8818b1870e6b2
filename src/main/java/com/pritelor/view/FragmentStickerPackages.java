/*
 * Lists the sticker packages from the server and opens FragmentStickerDetails for the tapped one.
 * The view is inflated once and reused, but every onCreateView starts a new package query.
 * displayPackageList accepts a result only while the held list is null or empty. mOpenInSideMenu,
 * kept across recreation in the instance state, decides whether the left header button toggles the
 * side menu or goes back. A one-time confirm overlay disables the list until it is tapped, and the
 * tap is remembered under the "market_confirm" flag.
 */
package com.pritelor.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratavan.telrivia.R;
import com.pritelor.adapter.AdapterMarketPackages;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFStickerPackage;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Strings;
import com.pritelor.utilities.Utility;
import com.pritelor.view.customview.BaseFragment;
import com.devart.pulltorefresh.library.PullToRefreshListView;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

public class FragmentStickerPackages extends BaseFragment {

	public static final String MY_TAG = "FragmentStickerPackages";
	private static final String TAG = "Android BillingService";

	List<PFStickerPackage> _packagesList;
	AdapterMarketPackages mAdapterPackge;
	boolean mOpenInSideMenu = false;

	public FragmentStickerPackages() {
	}

	public FragmentStickerPackages(boolean openInSideMenu) {
		this.mOpenInSideMenu = openInSideMenu;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system recreates comes back through the empty constructor.
		if (savedInstanceState != null) {
			// Read under the same key that onSaveInstanceState writes.
			mOpenInSideMenu = savedInstanceState.getBoolean("openInSideMenu");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("openInSideMenu", mOpenInSideMenu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}

		if (mView != null) {
			// A reused view may still be attached to its old container, and Android rejects adding
			// a view that already has a parent, so it is detached first.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}

		} else {
			mView = inflater.inflate(R.layout.fragment_stickers, container,
					false);

			mListViewItems = (PullToRefreshListView) mView
					.findViewById(R.id.lv_sticker_packages);

			initViewHeader();
			setTitle(R.string.settings_sticker_market);
		}

		// Runs on every view creation, but displayPackageList ignores the result once packages are
		// held.
		getStickerPackages();
		if (!mOpenInSideMenu) {
			// Only when not opened from the side menu does the left button become a back arrow,
			// matching leftHeaderButtonClick.
			setLeftButtonImage(R.drawable.btn_nav_back);
		}

		// show message for the first time
		final RelativeLayout confirmView = (RelativeLayout) mView
				.findViewById(R.id.rlConfirmView);
		boolean marketChecked = AppCommon.getBoolean("market_confirm");
		if (!marketChecked) {
			// The list stays disabled until the overlay is tapped; the tap also stores the flag,
			// so the overlay is hidden at once on later openings.
			mListViewItems.setEnabled(false);
			confirmView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListViewItems.setEnabled(true);
					confirmView.setVisibility(View.GONE);
					
					// store key
					AppCommon.storeBoolean(true, "market_confirm");
				}
			});
		} else {
			confirmView.setVisibility(View.GONE);
		}

		return mView;
	}

	@Override
	protected void onListViewItemClick(int position) {
		FragmentStickerDetails detailFragment = new FragmentStickerDetails(
				_packagesList.get(position));
		openFragment(detailFragment, FragmentStickerDetails.MY_TAG);
	}

	@Override
	public void leftHeaderButtonClick() {
		if (mOpenInSideMenu) {
			toggleMenu();
		} else {
			pushBackToPrevious();
		}
	}

	@Override
	public void rightHeaderButtonClick() {
		Utility.showDialog(getActivity(), Strings.restoringDialog, true);
		
		Utility.hideDialog();
	}

	private void getStickerPackages() {
		ServiceManager.getStickerPackages(new ParseHandler() {

			@Override
			public void done(Object result, ParseException ex) {
				super.done(result, ex);
				List<PFStickerPackage> list = (List<PFStickerPackage>) result;
				// A null result becomes an empty list, which is stored but still lets the next
				// query replace it.
				if (result == null) {
					list = new ArrayList<PFStickerPackage>();
				}
				displayPackageList(list);
			}
		});
	}

	private void displayPackageList(List<PFStickerPackage> items) {
		// With 5 packages held, a later query's result is ignored; with 0 held, it is taken. The
		// adapter is created only once and bound to the list view.
		if (_packagesList == null || _packagesList.size() <= 0) {
			_packagesList = items;
			if (mAdapterPackge == null) {
				mAdapterPackge = new AdapterMarketPackages(getActivity(),
						_packagesList);
				mListViewItems.setAdapter(mAdapterPackge);
			}

			mAdapterPackge.notifyDataSetChanged();
			mView.findViewById(R.id.pb_loading).setVisibility(View.GONE);

		}

	}

}
