// Stand-in for com.devart.pulltorefresh.library.PullToRefreshListView (a copy of
// Android-PullToRefresh), which is not served. The callers cast it to ListView and cast its
// refreshable view to SwipeMenuListView, so it is itself a SwipeMenuListView and its own refreshable
// view. Pulling down while the list is at its top calls onRefresh on release, unless the mode is
// DISABLED or an earlier refresh has not been ended by onRefreshComplete.
package com.devart.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

public class PullToRefreshListView extends SwipeMenuListView implements PullToRefreshBase<ListView> {

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<ListView> mOnRefreshListener;
    private boolean mRefreshing;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mAtTop;
    private boolean mPulling;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ListView getRefreshableView() {
        return this;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
        mOnRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mAtTop = getChildCount() == 0
                        || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mPulling && mAtTop && mMode != Mode.DISABLED
                        && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)) {
                    mPulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPulling) {
                    mPulling = false;
                    if (mOnRefreshListener != null && !mRefreshing) {
                        mRefreshing = true;
                        mOnRefreshListener.onRefresh(this);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return mPulling || super.dispatchTouchEvent(ev);
    }
}
