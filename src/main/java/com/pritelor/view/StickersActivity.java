/*
 * Lets the user pick one sticker from the packages stored in the local database and returns it to
 * the caller as an activity result. onCreate wires the back button and the page listener that
 * moves the line indicator, then loads the packages through DBManager and hands them to the pager
 * adapter. selectSticker puts the sticker's toJson value under the "selected_sticker" extra, sets
 * RESULT_OK and closes the activity with a fade.
 */
package com.pritelor.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dratavan.telrivia.R;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.pritelor.adapter.AdapterPagerStickerPackages;
import com.pritelor.parsemodels.PFSticker;
import com.viewpagerindicator.LinePageIndicator;
import com.telrivia.database.DBManager;
import com.telrivia.database.DBSticker;
import com.telrivia.database.DBStickerPackage;

import java.util.List;

public class StickersActivity extends Activity {
	public static final String MY_TAG = "StickersActivity";
	ImageButton mImgBtnMenu;
	ViewPager viewPagerStickers;
	AdapterPagerStickerPackages mAdapterSticker;
	EditText mEDPromoCode;
	Button btnBuy;

	LinePageIndicator mIndicator;

	private BillingProcessor bp;
	List<PFSticker> mStickers;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_stickers);
		getWindow().getDecorView().clearFocus();

		mImgBtnMenu = (ImageButton) findViewById(R.id.img_btn_left);
		mImgBtnMenu.setImageResource(R.drawable.btn_nav_back);
		mImgBtnMenu.setVisibility(View.VISIBLE);
		mImgBtnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// overridePendingTransition has to follow finish to replace the default exit
				// animation with a fade.
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		});

		mIndicator = (LinePageIndicator) findViewById(R.id.indicator);

		viewPagerStickers = (ViewPager) findViewById(R.id.vp_stickers);
		viewPagerStickers.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only the selected page is passed to the indicator; scroll offsets and state
				// changes are ignored.
				if (mIndicator != null) {
					mIndicator.setCurrentItem(position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		getStickerPackages();
	}

	private void getStickerPackages() {
		// The list comes straight back from the call, so the packages are read synchronously while
		// onCreate runs.
		List<DBStickerPackage> dbPackages = DBManager.get().getStickerPackages();
		displayStickers(dbPackages);
	}

	/**
	 * Displays the sticker packages in the pager
	 */
	private void displayStickers(List<DBStickerPackage> list) {
		// The adapter is built once from the first list; any later call reuses it and only calls
		// notifyDataSetChanged.
		if (mAdapterSticker == null) {
			mAdapterSticker = new AdapterPagerStickerPackages(this, list);
			viewPagerStickers.setAdapter(mAdapterSticker);
		}
		// LinePageIndicator reads the page count from the pager's adapter, which is why this
		// binding comes after setAdapter.
		mIndicator.setViewPager(viewPagerStickers);
		mAdapterSticker.notifyDataSetChanged();
	}

	/** Called when touch sticker button
	 * 
	 */
	public void selectSticker(DBSticker sticker) {
		Intent resultIntent = new Intent();
		// The caller gets the sticker in onActivityResult as the value stored under this key.
		resultIntent.putExtra("selected_sticker", sticker.toJson());
		// setResult must run before finish for the caller to receive RESULT_OK and the extra.
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
}
