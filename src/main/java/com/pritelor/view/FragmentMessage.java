/*
 * Lists the current user's conversation channels with favourites first, refreshing on pull-down,
 * on each onCreateView and when a local broadcast reports a new message. Fetched channels go
 * through displayMessages, which fills mlistChannels, sorts it and mirrors it into the shared
 * UserManager.latestMessages cache, so a later onCreateView can draw the cached list at once while
 * a new fetch runs. getLatestMessages first makes sure UserManager.favouriteUsers is loaded.
 * Tapping a row stores the chat partner in UserManager.onChattingUser, which also stops the
 * broadcast receiver from refreshing while a chat is open.
 */
package com.pritelor.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dratavan.telrivia.R;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pritelor.adapter.AdapterMessage;
import com.pritelor.chat.PubNubManager;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFChannel;
import com.pritelor.parsemodels.PFMessage;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.UserManager;
import com.pritelor.utilities.Utility;
import com.pritelor.view.customview.BaseFragment;
import com.devart.pulltorefresh.library.PullToRefreshBase;
import com.devart.pulltorefresh.library.PullToRefreshListView;
import com.parse.DeleteCallback;
import com.parse.ParseException;

import java.util.ArrayList;

public class FragmentMessage extends BaseFragment {

	public static final String MY_TAG = "FragmentMessage";

	/**
	 * One list instance handed to AdapterMessage and refilled in place by displayMessages, so list
	 * view positions index straight into it.
	 */
	ArrayList<PFChannel> mlistChannels;
	AdapterMessage mAdapter;
	ProgressBar pbLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration made on the first inflation in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}

		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();

			if (parent != null) {

				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_friends, container,
					false);
			pbLoading = (ProgressBar) mView.findViewById(R.id.pbLoading);
			// With a cached list to draw, the spinner is hidden from the start.
			if (UserManager.latestMessages != null) {
				pbLoading.setVisibility(View.INVISIBLE);
			}
			// The friends layout is reused, so its search box and pending-request button are
			// hidden.
			mView.findViewById(R.id.ed_search).setVisibility(View.GONE);
			mView.findViewById(R.id.btn_pending_request).setVisibility(
					View.GONE);
			mListViewItems = (PullToRefreshListView) mView
					.findViewById(R.id.lv_user);
			mListViewItems
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {

							FragmentMessage.this.getUsersAndMessages();

						}
					});

			initViewHeader();

			mListViewItems.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

			mSwipeListView = (SwipeMenuListView) mListViewItems
					.getRefreshableView();
			initSwipeMenuButton();

			// Registered only on the first inflation, because later calls reuse mView and skip
			// this block; unregistered in onDestroy.
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(
							mMessageReceiver,
							new IntentFilter(
									Constants.UpdateLatestMessageEvent));

		}

		// These run on every onCreateView: the cached channels are drawn immediately and a fetch
		// starts that redraws them when it returns; with no cache yet, displayMessages leaves the
		// list untouched.
		setTitle(R.string.Messages);
		showTabbar();
		getUsersAndMessages();
		displayMessages((ArrayList<PFChannel>) UserManager.latestMessages);
		return mView;
	}

	void initSwipeMenuButton() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setWidth(Utility.dp2px(90, getActivity()));
				deleteItem.setIcon(R.drawable.ic_action_remove);
				menu.addMenuItem(deleteItem);

			}
		};
		mSwipeListView.setMenuCreator(creator);

		// listen for menu item clicks
		mSwipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				switch (index) {
				// Index 0 is the only menu item, the delete button added by the creator above.
				case 0:

					AlertDialog.Builder confirmDialog = new AlertDialog.Builder(
							getActivity());
					confirmDialog.setTitle("Confirm Delete...");
					confirmDialog
							.setMessage("It will be delete all messages in this thread");
					confirmDialog.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Utility.showDialog(getActivity(),
											"Deleting...", false);

									// The channel is looked up when YES is pressed and captured,
									// so the callback removes that same object.
									final PFChannel channel = mlistChannels
											.get(position);
									// The channel is deleted first; only on success is it removed
									// from the list and are all messages between its sender and
									// recipient deleted. The progress dialog is hidden after that
									// second call, or at once on failure.
									channel.deleteInBackground(new DeleteCallback() {

										@Override
										public void done(ParseException e) {
											if (e == null) {
												mlistChannels.remove(channel);
												mAdapter.notifyDataSetChanged();
												ServiceManager
														.deleteAllMessages(
																channel.getSender(),
																channel.getRecipient(),
																new ParseHandler() {

																	@Override
																	public void done(
																			Object arg,
																			ParseException e) {
																		Utility.hideDialog();
																	}
																});
											} else {
												Utility.hideDialog();

											}
										}
									});
								}
							});

					confirmDialog
							.setNegativeButton("NO", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.cancel();

								}
							});

					confirmDialog.show();

				default:
					break;
				}
				return false;
			}
		});
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast payload is Base64-decoded before being parsed as a PubNub JSON
			// message.
			String message = Utility.decodeBase64(intent
					.getStringExtra("message"));
			PFMessage msg = PubNubManager.parseJsonMessage(message);
			// Refreshes only when the message is addressed to the current user and no chat is
			// open; a second fetch follows after 2000 ms.
			if (PFUser.getCurrentUser().getObjectId()
					.equals(msg.getRecipientId())
					&& UserManager.onChattingUser == null) {
				getLatestMessages();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						getLatestMessages();
					}
				}, 2000);
			}
		}
	};

	@Override
	public void leftHeaderButtonClick() {
		toggleMenu();
	}

	@Override
	public void rightHeaderButtonClick() {
	}

	@Override
	protected void onListViewItemClick(int position) {
		PFChannel channel = mlistChannels.get(position);
		// Set before opening the chat; the broadcast receiver reads it to skip refreshes during a
		// chat.
		UserManager.onChattingUser = UserManager
				.getUserToDisplayOnChannel(channel);
		openFragment(new FragmentNewChat(), "FragmentNewChat");

	}

	boolean isLoading = false;

	private void getUsersAndMessages() {
		getLatestMessages();

	}

	public void getLatestMessages() {
		// Without favourites loaded, the favourites request runs first and this method calls
		// itself from its callback, repeating until UserManager.favouriteUsers is non-null.
		if (UserManager.favouriteUsers == null) {
			ServiceManager.getMyFavoriteUsers(new ParseHandler() {
				@Override
				public void done(Object arg, ParseException e) {

					super.done(arg, e);
					getLatestMessages();

				}
			});

		} else {
			ServiceManager.getMyLatestMessages(new ParseHandler() {

				@Override
				public void done(final Object arg, ParseException e) {
					// The spinner and pull-to-refresh end whether or not channels came back; a
					// null result keeps the current list.
					pbLoading.setVisibility(View.INVISIBLE);
					if (arg != null) {
						ArrayList<PFChannel> channels = (ArrayList<PFChannel>) arg;

						displayMessages(channels);
					}
					isLoading = false;
					mListViewItems.onRefreshComplete();

				}

			});

		}

	}

	/**
	 * Moves favourite conversations to the front while keeping order within each group; for
	 * example [A, B*, C, D*] with starred favourites becomes [B*, D*, A, C]. The other party
	 * decides: the recipient when the logged user sent, otherwise the sender.
	 */
	private void sortMessagesByFavourite() {

		ArrayList<PFChannel> favMessages = new ArrayList<PFChannel>();
		for (PFChannel channel : mlistChannels) {
			if (channel.getSender().isLoggedUser()) {
				if (channel.getRecipient().isFavouriteOfLoggedUser()) {
					favMessages.add(channel);
				}
			} else {
				if (channel.getSender().isFavouriteOfLoggedUser()) {
					favMessages.add(channel);

				}
			}
		}
		mlistChannels.removeAll(favMessages);
		favMessages.addAll(mlistChannels);
		mlistChannels.clear();
		mlistChannels.addAll(favMessages);

	}

	private void displayMessages(ArrayList<PFChannel> latestMsg) {

		if (latestMsg != null) {
			if (mlistChannels == null) {
				mlistChannels = new ArrayList<PFChannel>();
			}
			// When latestMsg is UserManager.latestMessages itself, as in onCreateView, it is
			// copied here before the cache is cleared below, so this order keeps the data.
			mlistChannels.clear();
			mlistChannels.addAll(latestMsg);
			sortMessagesByFavourite();
			if (UserManager.latestMessages == null) {
				UserManager.latestMessages = new ArrayList<PFChannel>();
			}
			UserManager.latestMessages.clear();
			UserManager.latestMessages.addAll(mlistChannels);
			// The adapter is created once around mlistChannels; later passes hand it the refilled
			// list.
			if (mAdapter == null) {
				mAdapter = new AdapterMessage(getActivity(), mlistChannels);

				mListViewItems.setAdapter(mAdapter);
			} else {
				mAdapter.addMessages(mlistChannels);
			}

			mAdapter.notifyDataSetChanged();
		}

	}

}
