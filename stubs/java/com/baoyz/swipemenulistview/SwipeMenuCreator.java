// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (SwipeMenuListView library), which is
// not served: only what FragmentMessage and FragmentFriends call.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    /** Fills the menu of one row with its items. */
    void create(SwipeMenu menu);
}
