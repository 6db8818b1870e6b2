// Stand-in for com.baoyz.swipemenulistview.SwipeMenu (SwipeMenuListView library), which is not
// served: only what FragmentMessage and FragmentFriends call.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
