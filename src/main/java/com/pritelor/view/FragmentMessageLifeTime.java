/*
 * Lets the user pick a message lifetime from a list: tapping a row maps its position to an integer
 * stored under Constants.keyLifeTime, then redraws the list.
 */
package com.pritelor.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratavan.telrivia.R;
import com.pritelor.adapter.AdapterLifeTime;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Constants;
import com.pritelor.view.customview.BaseFragment;
import com.devart.pulltorefresh.library.PullToRefreshListView;

public class FragmentMessageLifeTime extends  BaseFragment{
	public static final String MY_TAG = "FragmentMessageLifeTime";
	AdapterLifeTime mAdapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if(container == null)
			return null;
		// A reused view is detached from its old parent; the adapter is set up only on the first
		// inflation.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null)
				parent.removeView(mView);
		} else {
			mView = inflater.inflate(R.layout.fragment_message_lifetime, container, false);
			mListViewItems = (PullToRefreshListView) mView.findViewById(R.id.lv_lifetime);
			initViewHeader();			
			setTitle("Message Lifetime");
			setLeftButtonImage(R.drawable.btn_nav_back);		
			
			if(mAdapter == null)
			{
				// The adapter is given only a context and is built once with the view.
				mAdapter = new AdapterLifeTime(getActivity());
				mListViewItems.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
		}
		return mView;
	}
	
	@Override
	protected void onListViewItemClick(int position) 
	{
		int lifeTime;
		// Positions 0, 1 and 2 give 60, 900 and 3600; any other position, such as 3, gives 86400.
		if(position == 0)
			lifeTime = 60;
		else if(position == 1)
			lifeTime = 900;
		else if(position == 2)
				lifeTime = 3600;
		else 
				lifeTime = 86400;
		
		AppCommon.storeInt(lifeTime, Constants.keyLifeTime);		
		// Redraws the rows after the new value is stored.
		mAdapter.notifyDataSetChanged();		
	}
	
	@Override
	public void leftHeaderButtonClick() 
	{
		pushBackToPrevious();
	}
}
