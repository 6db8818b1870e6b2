/*
 * Shows one sticker package's details and sticker grid, and gets the package onto the device
 * through a free download, a Google Play purchase or a promo code. The package arrives through the
 * constructor and is kept in the instance state. Its stickers load asynchronously into mStickers,
 * which the download calls hand to StickerManager. A package counts as downloadable when it is
 * free, has a locally stored flag under its object id, or is owned according to the
 * BillingProcessor; updateDownloadButton relabels the buy button from that test. The
 * BillingProcessor is created at the end of view creation, its callbacks drive purchase and
 * refresh, and it is released in onDestroy.
 */
package com.pritelor.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.pritelor.adapter.AdapterMarketStickers;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFSticker;
import com.pritelor.parsemodels.PFStickerPackage;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.TextUtils;
import com.pritelor.utilities.ToastUtils;
import com.pritelor.utilities.Utility;
import com.pritelor.view.customview.BaseFragment;
import com.devart.pulltorefresh.library.PullToRefreshBase;
import com.devart.pulltorefresh.library.PullToRefreshGridView;
import com.parse.ParseException;
import com.telrivia.manager.StickerManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentStickerDetails extends BaseFragment implements
		BillingProcessor.IBillingHandler {
	private static final String LOG_TAG = "iabv3";
	EditText mEDPromoCode;

	public static final String MY_TAG = "fragmentPackageDetails";
	private static final String TAG = "Android BillingService";
	private PFStickerPackage _onSelectedPackage;
	List<PFSticker> mStickers;
	AdapterMarketStickers mAdapterStickers;
 
	public FragmentStickerDetails() {
	}

	public FragmentStickerDetails(PFStickerPackage pfStickerPackage) {
		this._onSelectedPackage = pfStickerPackage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system recreates comes back through the empty constructor.
		if (savedInstanceState != null) {
			_onSelectedPackage = savedInstanceState.getParcelable("package");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate reads back, so the package survives recreation.
		outState.putParcelable("package", _onSelectedPackage);
	}

	@Override
	public void onDestroy() {
		// bp is only created in onCreateView, so it is still null if the view was never built.
		if (bp != null)
			bp.release();

		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Once built, the view is handed back as is, so the stickers are not fetched again and the
		// BillingProcessor is not recreated.
		if (mView != null) {
			return mView;
		}

		mView = inflater.inflate(R.layout.fragment_package_details, container,
				false);
		mGridViewItems = (PullToRefreshGridView) mView
				.findViewById(R.id.grid_stickers);
		mGridViewItems.setMode(PullToRefreshBase.Mode.DISABLED);
		// Starts the asynchronous sticker query; the grid fills later, in displayStickers.
		getStickers();

		initViewHeader();
		setLeftButtonImage(R.drawable.btn_nav_back);
		// The title joins name and price with a space: a package named Cats priced 0.99 gives
		// "Cats 0.99".
		setTitle(this._onSelectedPackage.getName() + " "
				+ this._onSelectedPackage.getPrice());

		// displayData runs before bp exists, so its first button label ignores purchases;
		// onBillingInitialized and onPurchaseHistoryRestored relabel the button later.
		displayData();

		bp = new BillingProcessor(
				getActivity(),
				"YOUR_GOOGLE_PLAY_LICENSE_KEY",
				this);
		return mView;
	}

	/**
	 * Check whether package is download-able
	 */
	boolean isPackageDownloadAble() {
		// The three checks are OR-ed, so any one is enough: a paid package whose stored flag was
		// set after a promo download still counts as downloadable. A null bp adds false.
		boolean isAbleToDownload = false;
		isAbleToDownload |= _onSelectedPackage.isFree();
		isAbleToDownload |= AppCommon
				.getBoolean(_onSelectedPackage.getObjectId());
		isAbleToDownload |= (bp != null && bp.isPurchased(_onSelectedPackage
				.androidIdentifier()));

		return isAbleToDownload;
	}

	Button btnBuy;

	void displayData() {
		mEDPromoCode = (EditText) mView.findViewById(R.id.mEDPromoCode);
		TextView tvName = (TextView) mView.findViewById(R.id.mTVPackageName);
		TextView tvDes = (TextView) mView
				.findViewById(R.id.mTVPackageDescription);

		// btnBuy is kept in a field because updateDownloadButton and the download callbacks
		// relabel it.
		btnBuy = (Button) mView.findViewById(R.id.mButtonBuy);
		Button btnDownload = (Button) mView.findViewById(R.id.mButtonDownload);

		if (_onSelectedPackage.getName() != null) {
			tvName.setText(_onSelectedPackage.getName());
		}

		if (_onSelectedPackage.getInformation() != null) {
			tvDes.setText(_onSelectedPackage.getInformation());
		}

		// One stored color string themes the name and both buttons; Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		if (_onSelectedPackage.getColor() != null) {
			tvName.setTextColor(Color.parseColor(_onSelectedPackage
					.getColor()));

			btnBuy.setBackgroundColor(Color.parseColor(_onSelectedPackage
					.getColor()));
			btnDownload
					.setBackgroundColor(Color
							.parseColor(_onSelectedPackage.getColor()));
		}

		updateDownloadButton("Download");

		btnBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyAndDownloadProduct();
			}
		});

		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The promo path runs only when the field has text; with an empty field the tap
				// does nothing.
				String promoCode = mEDPromoCode.getText().toString();
				if (!TextUtils.isEmpty(promoCode)) {
					Utility.showDialog(getActivity(), "Processing...", false);
					// The code is sent along with this package's object id; on success the package
					// is downloaded without any purchase.
					ServiceManager.activePromoCode(promoCode, "invitation",
							_onSelectedPackage.getObjectId(), new ParseHandler() {

								@Override
								public void done(boolean succeeced,
										final String message) {
									Utility.hideDialog();
									if (succeeced) {
										btnDownload.setText("Downloading...");
										StickerManager.get().downloadPackage(
												getActivity(),
												_onSelectedPackage,
												mStickers,
												new StickerManager.DownloadStickerHandler() {
													@Override
													public void onProgress(
															int count, float percent) {
														// Do nothing
													}

													@Override
													public void onCompleted() {
														// The flag is stored before the button is relabeled,
														// so updateDownloadButton sees the package as
														// downloadable, shows "Downloaded" and hides the
														// promo row.
														AppCommon
																.storeBoolean(
																		true,
																		_onSelectedPackage
																				.getObjectId());

														// The download can finish after the user has left,
														// so the UI is touched only while the fragment is
														// active, and then on the UI thread.
														if (isFragmentUIActive()) {
															getActivity().runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	updateDownloadButton("Downloaded");
																	ToastUtils
																			.showToastLong(
																					getActivity(),
																					"Package is downloaded");
																}
															});
														}
													}
												});
									} else {
										if (isFragmentUIActive()) {
											getActivity().runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													ToastUtils.showToastLong(
															getActivity(),
															message);
												}
											});
										}
									}
								}
							});
				}
			}
		});

	}

	@Override
	public void rightHeaderButtonClick() {
	}

	@Override
	public void leftHeaderButtonClick() {
		pushBackToPrevious();
	}

	private void getStickers() {
		ServiceManager.getStickerInPackage(_onSelectedPackage.getObjectId(),
				new ParseHandler() {

					@Override
					public void done(Object result, ParseException ex) {
						super.done(result, ex);
						// A null result becomes an empty list, so displayStickers is handed a list
						// and not null.
						ArrayList<PFSticker> list = (ArrayList<PFSticker>) result;
						if (result == null) {
							list = new ArrayList<PFSticker>();
						}
						displayStickers(list);
					}
				});
	}

	private void displayStickers(ArrayList<PFSticker> items) {

		// Results that arrive after the fragment's UI is gone are dropped.
		if (!isFragmentUIActive())
			return;

		mStickers = items;
		// The adapter is built on the first delivery and bound to the grid; later deliveries only
		// call notifyDataSetChanged.
		if (mAdapterStickers == null) {
			mAdapterStickers = new AdapterMarketStickers(getActivity(), items);
			mGridViewItems.setAdapter(mAdapterStickers);
		}

		mAdapterStickers.notifyDataSetChanged();
		// The spinner stays up until the first result arrives, even an empty one.
		mView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
	}

	void buyAndDownloadProduct() {
		// A package that is already downloadable downloads directly. Otherwise a purchase starts
		// only once billing initialization has set readyToPurchase, and a tap before that does
		// nothing.
		if (isPackageDownloadAble()) {
			downloadCurrentPackage();
		} else if (!bp.isPurchased(_onSelectedPackage.androidIdentifier())) {
			// ready to purchase
			if (readyToPurchase) {
				bp.purchase(getActivity(),
						_onSelectedPackage.androidIdentifier());
			}
		} else {
			downloadCurrentPackage();
		}
	}

	void updateDownloadButton(String title) {

		// When downloadable, shows the given title and hides the promo row. Otherwise shows the
		// price, keeping the current text if the price is null.
		if (isPackageDownloadAble()) {
			btnBuy.setText(title);
			// hide promo code
			mView.findViewById(R.id.lnPromoCode).setVisibility(View.GONE);
		} else {
			if (_onSelectedPackage.getPrice() != null) {
				btnBuy.setText(_onSelectedPackage.getPrice());
			}
		}
	}

	void downloadCurrentPackage() {
		StickerManager.get().downloadPackage(getActivity(),
				_onSelectedPackage, mStickers, new StickerManager.DownloadStickerHandler() {

					@Override
					public void onProgress(final int index, float percent) {
						// Makes mStickers.size() below work when the sticker list had not loaded
						// yet. With 12 stickers, index 3 shows "3/12".
						if (mStickers == null) {
							mStickers = new ArrayList<PFSticker>();
						}

						if (isFragmentUIActive()) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									btnBuy.setText(index + "/"
											+ mStickers.size());
								}
							});
						}
					}

					@Override
					public void onCompleted() {
						if (isFragmentUIActive()) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									btnBuy.setText("Downloaded");
								}
							});
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BillingProcessor consumes the purchase flow's result first; any other result goes to the
		// base class.
		if (!bp.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	private BillingProcessor bp;
	/**
	 * Set by onBillingInitialized; until then buyAndDownloadProduct will not start a purchase.
	 */
	private boolean readyToPurchase = false;

	@Override
	public void onBillingInitialized() {
		readyToPurchase = true;
		// Loads owned purchases so that isPurchased reflects Google Play before the button is
		// relabeled.
		bp.loadOwnedPurchasesFromGoogle();
		updateDownloadButton("Download");
		ToastUtils.showToastLong(getActivity(), "Billing Service Initialized");
	}

	@Override
	public void onProductPurchased(String productId,
			TransactionDetails details) {
		// Re-enters the buy flow; with the product now owned according to bp,
		// isPackageDownloadAble is true and the package downloads.
		buyAndDownloadProduct();
		ToastUtils.showToastLong(getActivity(), "Product has been purchased");
		// Records the purchase on the server, passing no completion handler.
		ServiceManager.addPurchasedPackage(this._onSelectedPackage, null);
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		ToastUtils.showToastLong(getActivity(), error.getLocalizedMessage());
	}

	@Override
	public void onPurchaseHistoryRestored() {
		ToastUtils.showToastLong(getActivity(), "Purchase history restored");
		updateDownloadButton("Download");
	}

}
