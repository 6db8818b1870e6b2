package com.pritelor.view.customview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pritelor.chat.PubNubManager;
import com.pritelor.view.MainActivity;
import com.devart.pulltorefresh.library.PullToRefreshBase;
import com.devart.pulltorefresh.library.PullToRefreshGridView;
import com.devart.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/***
 * class default at fragment in app * check click on menu button , title ....
 * support for all fragment to easy to comming
 * 
 * */

public class BaseFragment extends Fragment {

	public PullToRefreshListView mListViewItems;
	public PullToRefreshGridView mGridViewItems;
	public GridView mGridView;

	public SwipeMenuListView mSwipeListView;

	public String onChattingChannel;

	/** tag name for fragment */
	public String FragmentTag;

	ImageButton mImgBtnMenu;

	ImageButton mImgBtnRight;

	/** View default */
	protected View mView;

	/** slide menu */
	public SlidingMenu mSlidingMenu;

	TextView mTvTitleBar;

	public boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}

	/** event push */
	public void pushBackToPrevious() {
		getFragmentManager().popBackStack();
		// on click of back button at new chat icon.
		if ("FragmentNewChat".equals(FragmentTag)) {
			PubNubManager.getInstance().unsubcribeChannel(onChattingChannel);
		}
	}

	public void setTag(String tag) {
		FragmentTag = tag;
	}

	public void openFragment(BaseFragment fragment, String name) {
		if (fragment != null) {
			fragment.setTag(name);
			FragmentTransaction ft = getFragmentManager().beginTransaction();

			// Set specific animations to run for the fragment that is entering (enter),
			// the fragment that is exiting (exit),
			//the fragment that is popping back on to the screen (popEnter) and the
			// fragment the pops off the screen (popExit)
			ft.setCustomAnimations(R.anim.enter_from_right,
					R.anim.exit_to_left, R.anim.enter_from_left,
					R.anim.exit_to_right);
			ft.replace(R.id.frame_container, fragment, name);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * on click slide menu
	 */
	public void toggleMenu() {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.mSlidingMenu.toggle();
	}

	public void initViewHeader() {
		if (mView == null) {
			return;
		}

		mSlidingMenu = ((MainActivity) getActivity()).mSlidingMenu;
		mImgBtnMenu = (ImageButton) mView.findViewById(R.id.img_btn_left);
		mImgBtnMenu.setOnClickListener(new OnBaseClick());
		mImgBtnRight = (ImageButton) mView.findViewById(R.id.img_btn_right);
		mImgBtnRight.setOnClickListener(new OnBaseClick());
		mTvTitleBar = (TextView) mView.findViewById(R.id.tvTitleTopBar);
		mImgBtnRight.setVisibility(View.GONE);
		mView.setFocusableInTouchMode(true);
		mView.requestFocus();
		mView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKeyBackProcess = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// One press sends a down and an up event: both are consumed, only the up goes back.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						pushBackToPrevious();
					}
					isKeyBackProcess = true;
				}
				return isKeyBackProcess;
			}
		});
	
		if (mListViewItems != null) {
			mListViewItems.setMode(PullToRefreshBase.Mode.DISABLED); // disable
			// pull
			// to
			// refresh
			// data
			final ListView tempListView = mListViewItems.getRefreshableView();
			mListViewItems
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							int selection = position
									- tempListView.getHeaderViewsCount();
							onListViewItemClick(selection);
						}
					});
		}
		hideTabbar();
	}



	public void setTitle(String title) {
		if (mTvTitleBar != null) {
			mTvTitleBar.setText(title);
		}
	}


	public void setTitle(int resource) {
		if (mTvTitleBar != null) {
			mTvTitleBar.setText(resource);
		}
	}

	public void setRightButtonImage(int resource) {
		if (mImgBtnRight != null) {
			mImgBtnRight.setImageResource(resource);
			mImgBtnRight.setVisibility(View.VISIBLE);
		}
	}

	public void setLeftButtonImage(int resource) {
		if (mImgBtnMenu != null) {
			mImgBtnMenu.setImageResource(resource);
			mImgBtnMenu.setVisibility(View.VISIBLE);
		}
	}

	public void setHeaderRightButtonState(int showOrHide) {
		if (mImgBtnRight != null) {
			mImgBtnRight.setVisibility(showOrHide);
		}
	}

	private class OnBaseClick implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_btn_left:
				leftHeaderButtonClick();
				break;
			case R.id.img_btn_right:
				rightHeaderButtonClick();
				break;
			default:
				break;
			}
		}
	}

	// Override the event button here
	public void leftHeaderButtonClick() {
	}

	public void rightHeaderButtonClick() {
	}

	protected void onListViewItemClick(int position) {
	}


	protected void hideTabbar() {
		// main, tab bar bot
		MainActivity mainActivity = (MainActivity) getActivity();

		View tab_btn = mainActivity.findViewById(R.id.linearLayout_3_tab);
		tab_btn.setVisibility(View.GONE);
	}

	protected void showTabbar() {
		// main, tab bar bot
		MainActivity mainActivity = (MainActivity) getActivity();

		View tab_btn = mainActivity.findViewById(R.id.linearLayout_3_tab);
		tab_btn.setVisibility(View.VISIBLE);
	}

}
