/*
 * Builds the notification page once and keeps its view across re-creation: later onCreateView
 * calls detach the kept view from its old parent and return it without querying again. The first
 * creation inflates the friends layout, hides two of its controls, sets up the header and the
 * adapter, then starts one asynchronous query. That query's result replaces the contents of the
 * list the adapter already holds.
 */
package com.pritelor.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dratavan.telrivia.R;
import com.pritelor.adapter.AdapterNotification;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFNotification;
import com.pritelor.view.customview.BaseFragment;
import com.devart.pulltorefresh.library.PullToRefreshListView;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Side-menu page listing the user's notifications, newest first. It reuses the friends layout
 * with the search field and the pending-request button hidden.
 */
public class FragmentNotifications extends BaseFragment {

    public static final String MY_TAG = "FragmentNotifications";
    ArrayList<PFNotification> mListNotifications;
    AdapterNotification mAdapter;
    ProgressBar pbLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // No container means there is nowhere to show the page, so no view is built and mView
        // stays as it was.
        if (container == null) {
            return null;
        }

        // A view can have only one parent, so the kept view is taken off its previous one before
        // being returned and added again.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_friends, container, false);
            pbLoading = (ProgressBar) mView.findViewById(R.id.pbLoading);
            mView.findViewById(R.id.ed_search).setVisibility(View.GONE);
            mView.findViewById(R.id.btn_pending_request).setVisibility(View.GONE);
            mListViewItems = (PullToRefreshListView) mView.findViewById(R.id.lv_user);

            initViewHeader();
            setTitle(R.string.Notifications);

            // The adapter holds this list, which is refilled in place when the query answers.
            mListNotifications = new ArrayList<PFNotification>();
            mAdapter = new AdapterNotification(getActivity(), mListNotifications);
            mListViewItems.setAdapter(mAdapter);

            // Runs only when the view is first built; coming back to the page shows the earlier
            // list without a new query.
            getNotifications();
        }

        return mView;
    }

    @Override
    public void leftHeaderButtonClick() {
        toggleMenu();
    }

    private void getNotifications() {
        ServiceManager.getNotifications(new ParseHandler() {
            @Override
            public void done(Object arg, ParseException e) {
                // A null result leaves the list empty; the spinner is hidden either way.
                pbLoading.setVisibility(View.INVISIBLE);
                if (arg != null) {
                    mListNotifications.clear();
                    // The cast is unchecked: the handler's result is taken to be a list of
                    // PFNotification.
                    mListNotifications.addAll((List<PFNotification>) arg);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
