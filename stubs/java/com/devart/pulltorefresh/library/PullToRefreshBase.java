// Stand-in for com.devart.pulltorefresh.library.PullToRefreshBase (a copy of Android-PullToRefresh),
// which is not served. Here the pull-to-refresh views are themselves the list and the grid, so this
// only holds the types the code names: Mode and OnRefreshListener.
package com.devart.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<V extends View> {

    enum Mode {
        DISABLED,
        PULL_FROM_START
    }

    interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
