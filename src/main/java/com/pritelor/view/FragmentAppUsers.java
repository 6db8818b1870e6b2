/*
 * Shows the "Add Friends" list of app users from UserManager.people, with search over that list
 * and a way to open a user's details. The view is inflated once and kept in mView; later
 * onCreateView calls detach it from its old parent and reuse it. displayData passes a handler to
 * getUsers, which completes at once, then fetches pending friend requests into
 * UserManager.pendingRequests. After that it shows the people list and ends the refresh.
 */
package com.pritelor.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.adapter.AdapterContact;
import com.pritelor.adapter.AdapterUser;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.UserManager;
import com.pritelor.utilities.Utility;
import com.pritelor.view.customview.BaseFragment;
import com.devart.pulltorefresh.library.PullToRefreshBase;
import com.devart.pulltorefresh.library.PullToRefreshListView;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

public class FragmentAppUsers extends BaseFragment
{
	public static final String MY_TAG = "FragmentAppUsers";
	EditText ed_search;
	
	ArrayList<PFUser> mlistUser;
	
	AdapterUser mAdapter;
	
	AdapterContact mAdapterContact;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Reusing mView keeps list state across back navigation. It must be removed from its old
		// parent first, because Android refuses to add a view that already has a parent.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null)
				parent.removeView(mView);
		}
		else
		{
			mView = inflater.inflate(R.layout.fragment_contacts, container, false);
			ed_search = (EditText)mView.findViewById(R.id.ed_search);
			
			ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						
						// Search filters UserManager.people; if that list is null, the shown list
						// stays as it was, because displayUserList ignores null.
						displayUserList(UserManager.searchUsers(ed_search.getText().toString()));
						
						Utility.showKeyboard(ed_search, false);
						
						return true;
					}
					return false;
				}
			});
			
			mListViewItems = (PullToRefreshListView) mView.findViewById(R.id.lv_contact);
			
			// set on refresh
			mListViewItems.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					
					displayData();
				}
			});
			
			initViewHeader();
			
			// Pull to refresh is disabled, so displayData runs only here, when the view is first
			// created, although the refresh listener stays attached.
			mListViewItems.setMode(PullToRefreshBase.Mode.DISABLED);
			
			// top bar title
			setTitle("Add Friends");
			
			// left button image
			setLeftButtonImage(R.drawable.btn_nav_back);

			displayData();
		}
		
		return mView;
	}
	
	@Override
	protected void onListViewItemClick(int position)
	{
		// Position indexes mlistUser, which holds the current search result. The chosen user is
		// shared through UserManager.onUserDetails before the details fragment opens.
		UserManager.onUserDetails = mlistUser.get(position);
		
		// open fragment to display user details
		openFragment(new FragmentUserDetails(), "FragmentUserDetails");
	}
	
	@Override
	public void leftHeaderButtonClick()
	{
		// pop back fragment
		pushBackToPrevious();
	}
		
	/**
	 * to display datas
	 */
	private void displayData()
	{
		getUsers(new ParseHandler() {
			
			@Override
			public void done(Object result, ParseException ex)
			{
				super.done(result, ex);
				
				ServiceManager.getPendingFriendRequests(1, new ParseHandler() {
					
					@Override
					public void done(Object result, ParseException e)
					{
						((ProgressBar) mView.findViewById(R.id.pbLoading)).setVisibility(View.INVISIBLE);
						
						super.done(result, e);
						
						if (result != null) {
							// A null result leaves the previous pending list in place, so a failed
							// fetch keeps the old data.
							UserManager.pendingRequests = (List<PFUser>) result;
						}
						
						// Shows the full people list, which replaces any search result on screen.
						displayUserList(UserManager.people);
						
						// Call onRefreshComplete when the list has been refreshed.
						mListViewItems.onRefreshComplete();
					}
				});
			}
		});
	}
	
	/**
	 * Get users; calls the handler directly without loading anything
	 */
	private void getUsers(ParseHandler handler) {
		handler.done(null, null);
	}
	
	/**
	 * Display data
	 */
	private void displayUserList(List<PFUser> users) {
		
		if (users != null) {
			
			if (mlistUser == null) {
				mlistUser = new ArrayList<PFUser>();
			}
			
			// Cleared and refilled in place, because the adapter holds this same list instance.
			mlistUser.clear();
			mlistUser.addAll(users);
			
			if (mAdapter == null) {
				// The adapter is created once with the add-friend kind; later calls only notify
				// it.
				mAdapter = new AdapterUser(this, mlistUser, Constants.UserKindOf.kAddFriend);
				mListViewItems.setAdapter(mAdapter);
			}
			
			mAdapter.notifyDataSetChanged();
		}
	}
}
