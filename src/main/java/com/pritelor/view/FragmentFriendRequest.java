/*
 * Shows pending friend requests in the contacts layout, with the search bar hidden. The rows come
 * from the list already stored in UserManager.friendRequests rather than from a fetch of its own.
 * They are shown through an AdapterUser of kind kFriendRequest, and the back button returns to the
 * previous screen.
 */
package com.pritelor.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dratavan.telrivia.R;
import com.pritelor.adapter.AdapterContact;
import com.pritelor.adapter.AdapterUser;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.UserManager;
import com.pritelor.view.customview.BaseFragment;
import com.devart.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentFriendRequest extends BaseFragment {

    public static final String MY_TAG = "FragmentFriendRequest";
    AdapterUser mAdapter;
    AdapterContact mAdapterContact;
    ArrayList<PFUser> mlistUser;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_contacts,
                    container, false);

            // No search is offered for requests, so the bar from the shared layout is hidden.
            mView.findViewById(R.id.rlSearchBar).setVisibility(View.GONE);
            mListViewItems = (PullToRefreshListView) mView.findViewById(R.id.lv_contact);

            // The cast requires the stored list to be an ArrayList or null.
            mlistUser = (ArrayList<PFUser>)UserManager.friendRequests;
            initViewHeader();
            setTitle("Friend Requests");

            this.displayUserList(mlistUser);
            setLeftButtonImage(R.drawable.btn_nav_back);

        }
        return mView;
    }

    /**
     * Nothing is loaded here, so the progress bar is hidden at once; INVISIBLE keeps its space in
     * the layout. The adapter is built from the mlistUser field.
     */
    private void displayUserList(List<PFUser> users) {
        ((ProgressBar)mView.findViewById(R.id.pbLoading)).setVisibility(View.INVISIBLE);
        if (mAdapter == null) {
            mAdapter = new AdapterUser(this,
                    mlistUser, Constants.UserKindOf.kFriendRequest);
            mListViewItems.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void leftHeaderButtonClick() {
        this.pushBackToPrevious();
    }


}
