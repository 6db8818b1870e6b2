// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (SlidingMenu library), which is not
// served: only what MainActivity and BaseFragment call. attachToActivity moves the activity's
// content into a layer above the menu layer that setMenu fills; toggle opens the menu (the content
// moves right by the menu's width, leaving the behind offset of it in view) or closes it, and
// closing calls the OnCloseListener. findViewById is FrameLayout's, so it reaches the menu's views.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout mMenu;
    private final FrameLayout mContent;
    private boolean mMenuShowing;
    private OnCloseListener mOnCloseListener;

    public SlidingMenu(Activity activity) {
        super(activity);
        mMenu = new FrameLayout(activity);
        mMenu.setVisibility(INVISIBLE);
        mContent = new FrameLayout(activity);
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Accepted as given: the menu here is always on the left. */
    public void setMode(int mode) {
    }

    /** Accepted as given: the menu here opens and closes by toggle only. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** The menu leaves this much of the content in view when open. */
    public void setBehindOffsetRes(int resId) {
        ((LayoutParams) mMenu.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
        mMenu.requestLayout();
    }

    /** Accepted as given: the content is not faded. */
    public void setFadeDegree(float fadeDegree) {
    }

    /** Moves the views of the activity's content into the layer above the menu. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            mContent.addView(child);
        }
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mMenu, true);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    public void toggle() {
        toggle(true);
    }

    /** Opens or closes at once, animate or not. */
    public void toggle(boolean animate) {
        mMenuShowing = !mMenuShowing;
        mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
        mContent.setTranslationX(mMenuShowing ? mMenu.getWidth() : 0);
        if (!mMenuShowing && mOnCloseListener != null) {
            mOnCloseListener.onClose();
        }
    }
}
