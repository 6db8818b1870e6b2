// Stand-in for com.devart.pulltorefresh.library.PullToRefreshGridView (a copy of
// Android-PullToRefresh), which is not served: a plain GridView taking a Mode. Its only caller
// (FragmentStickerDetails) sets Mode.DISABLED and never listens for a refresh, so nothing here pulls.
package com.devart.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends GridView implements PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(Mode mode) {
    }
}
