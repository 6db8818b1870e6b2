/*
 * Friends tab: shows the signed-in user's friends and a button for pending friend requests. Each
 * resume refetches both. Friends come from the UserManager.friends cache unless a pull-to-refresh
 * forces a server call, while requests are always fetched from the server. A swipe unfriends a
 * user after confirmation, a row tap opens a chat with that user, and the + button searches users
 * by name. mlistUser is the one list instance the adapter shows, and displayUserList refills it.
 */
package com.pritelor.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pritelor.adapter.AdapterUser;
import com.pritelor.helper.UserNameFilter;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.ToastUtils;
import com.pritelor.utilities.UserManager;
import com.pritelor.utilities.Utility;
import com.pritelor.view.customview.BaseFragment;
import com.devart.pulltorefresh.library.PullToRefreshBase;
import com.devart.pulltorefresh.library.PullToRefreshListView;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentFriends extends BaseFragment {

    public static final String MY_TAG = "FragmentFriends";
    AdapterUser mAdapter;
    ArrayList<PFUser> mlistUser;
    Button btnPedingRequest;
    ProgressBar pbLoading;
    /**
     * Set to 1 in onCreate and lowered by one when a friends fetch returns no result; the calls in
     * this file pass page 1 directly.
     */
    int page;
    boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume does not force a refresh, so cached friends are reused. Friend requests are
        // still fetched every time, which keeps the pending button's count current.
        this.fetchFriendsAndRequest(false);
    }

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
            mView = inflater.inflate(R.layout.fragment_friends,
                    container, false);

            pbLoading = (ProgressBar)mView.findViewById(R.id.pbLoading);

            btnPedingRequest = (Button)mView.findViewById(R.id.btn_pending_request);
            // Stays hidden until getFriendRequest finds at least one request.
            btnPedingRequest.setVisibility(View.GONE);

            final EditText ed_search = (EditText) mView.findViewById(R.id.ed_search);
            ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Filtering is done by UserManager.searchFriendUsers. displayUserList
                        // accepts a null result and then shows an empty list.
                        FragmentFriends.this.displayUserList(UserManager.searchFriendUsers(ed_search.getText().toString()));
                        Utility.showKeyboard(ed_search, false);
                        handled = true;
                    }
                    return handled;
                }
            });
            mListViewItems = (PullToRefreshListView) mView.findViewById(R.id.lv_user);
            // A pull always goes to the server, past the cache. The spinner is stopped by
            // onRefreshComplete in the fetch callback.
            mListViewItems.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    FragmentFriends.this.fetchFriendsAndRequest(true);
                }
            });

            btnPedingRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentFriendRequest fragment = new FragmentFriendRequest();
                    openFragment(fragment, FragmentFriendRequest.MY_TAG);
                }
            });

            initViewHeader();

            // Only pull-from-top is enabled; there is no pull-up paging.
            mListViewItems.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

            setRightButtonImage(R.drawable.ic_add);

            this.showWalkThrough();

            // The refreshable view must be a SwipeMenuListView for this cast and the swipe menu to
            // work.
            mSwipeListView = (SwipeMenuListView)mListViewItems.getRefreshableView();
            initSwipeMenuButton();
        }
        // These run on every view creation, including when the cached view is reused, unlike the
        // one-time setup above.
        showTabbar();
        setTitle(R.string.People);

        return mView;
    }

    /**
     * Gives every row one red delete item, 90 dp wide, so index 0 in the click listener is always
     * delete.
     */
    void initSwipeMenuButton(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
                deleteItem.setWidth(Utility.dp2px(90, getActivity()));
                deleteItem.setIcon(R.drawable.ic_action_remove);
                menu.addMenuItem(deleteItem);
            }
        };
        mSwipeListView.setMenuCreator(creator);
        mSwipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        final int pos = position;
                        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
                        confirmDialog.setTitle("Confirm ...");
                        confirmDialog.setMessage("Are you sure you want to unfriend with this user?");
                        confirmDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The user is looked up when YES is pressed. After the server
                                // succeeds, it is removed by object rather than by index, so the
                                // row removed is that user even if positions have moved.
                                final PFUser user = mlistUser.get(pos);
                                ServiceManager.removeFriends(user, new ParseHandler() {
                                    @Override
                                    public void done(Object arg, ParseException ex) {
                                        super.done(arg, ex);
                                        if (ex == null) {
                                            mlistUser.remove(user);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                        confirmDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        confirmDialog.show();

                        break;
                }
                return false;
            }
        });

    }

    private void showWalkThrough(){
        // The flag is stored right after the alert is shown, so the welcome text appears only
        // while the stored flag is unset.
        boolean displayed = AppCommon.getBoolean(Constants.keyWalkThrough);
        if (!displayed) {
            String message = "Add friends by pressing the + sign in the top right corner and search by username.\nSet your profile pic and privacy settings in the \"Settings\" tab.\nEnjoy!";
            Utility.showAlert(this.getActivity(), "Welcome to TelriVia!", message);
            AppCommon.storeBoolean(true, Constants.keyWalkThrough);
        }
    }

    private void showSearchDialog(){
        Utility.hideDialog();
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Enter the user name for searching");

        final EditText input = new EditText(getActivity());
        alert.setView(input);

        UserNameFilter filter = new UserNameFilter(input);

        input.setFilters(new InputFilter[] { filter });

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String userName = input.getText().toString();
                if (!userName.isEmpty()) {
                    if (!userName.startsWith("@")) {
                        userName = "@" + userName;
                    }
                    Utility.showDialog(getActivity(), "Searching...", false);
                    ServiceManager.searchUsers(userName, 1, new ParseHandler() {

                        @Override
                        public void done(Object arg, ParseException ex) {
                            super.done(arg, ex);
                            Utility.hideDialog();

                            if (ex == null) {
                                List<PFUser> users = (List<PFUser>) arg;
                                if (users == null || users.size() == 0) {
                                    ToastUtils.showToastLong(getActivity(), "No users found");
                                } else {
                                    UserManager.people = users;
                                    FragmentAppUsers fragAppUsers = new FragmentAppUsers();
                                    openFragment(fragAppUsers, "FragmentAppUsers");
                                }
                            } else {
                                Utility.hideDialog();
                                ToastUtils.showToastLong(getActivity(), ex.getMessage());
                            }

                        }
                    });

                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    @Override
    protected void onListViewItemClick(int position) {

        // The chosen user is stored before the chat opens. The position indexes mlistUser, which
        // after a search holds only the matches.
        UserManager.onChattingUser = mlistUser.get(position);

        FragmentNewChat frg = new FragmentNewChat();

        openFragment(frg, "FragmentNewChat");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void rightHeaderButtonClick() {
        this.showSearchDialog();
    }

    @Override
    public void leftHeaderButtonClick() {
        this.toggleMenu();
    }

    /**
     * Starts two separate requests with no order between their callbacks.
     */
    private void fetchFriendsAndRequest(boolean onRefeshing){
        this.getUsers(onRefeshing);
        this.getFriendRequest();
    }

    public void getFriendRequest(){
        ServiceManager.getAllFriendRequests(1, new ParseHandler() {
            @Override
            public void done(Object arg, ParseException ex) {
                super.done(arg, ex);
                // The stored requests are replaced by the result, including null on error, which
                // hides the button. With 3 requests, the button text is
                // kFormatPendingFriendRequest filled with 3.
                UserManager.friendRequests = (List<PFUser>) arg;
                if (UserManager.friendRequests != null && UserManager.friendRequests.size() > 0) {
                    btnPedingRequest.setVisibility(View.VISIBLE);
                    String text = String.format(Constants.kFormatPendingFriendRequest, UserManager.friendRequests.size());
                    btnPedingRequest.setText(text);
                } else {
                    btnPedingRequest.setVisibility(View.GONE);
                }
            }
        });
    }

    public void getUsers(boolean onRefeshing){

        // The cache is used only when it holds at least one friend and this is not a refresh; an
        // empty cached list still triggers a fetch.
        if (UserManager.friends != null && UserManager.friends.size() > 0 && !onRefeshing) {

            this.pbLoading.setVisibility(View.INVISIBLE);
            this.displayUserList(UserManager.friends);

        } else {
            ServiceManager.getFriends(1,
                    new ParseHandler() {
                        public void done(final Object o, ParseException error) {
                            // The progress bar and pull spinner are stopped whatever the result. A
                            // null result leaves the shown list unchanged.
                            pbLoading.setVisibility(View.INVISIBLE);
                            if (o != null) {
                                ArrayList<PFUser> fr = (ArrayList<PFUser>) o;
                                // The cache is replaced only on success, so later resumes show
                                // this list without a fetch.
                                UserManager.friends = fr;
                                displayUserList(fr);
                            } else {
                                page--;
                            }
                            mListViewItems.onRefreshComplete();
                        }
                    });
        }
    }

    /**
     * Sorts the incoming list in place by getSearchName, ignoring case. When it is given
     * UserManager.friends, that shared list is reordered as well.
     */
    private void displayUserList(List<PFUser> users) {
        if (users != null) {
            // Sort my list
            Collections.sort(users, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    PFUser p1 = (PFUser) o1;
                    PFUser p2 = (PFUser) o2;
                    return p1.getSearchName().compareToIgnoreCase(p2.getSearchName());
                }
            });
        }

        if (mlistUser == null) {
            mlistUser = new ArrayList<>();
        }
        // Cleared and refilled in place, because the adapter holds this list instance. A search
        // before the friends have loaded gives null and leaves the list empty.
        mlistUser.clear();
        if (users != null) {
            mlistUser.addAll(users);
        }

        // The adapter is made once over mlistUser; later calls only notify it.
        if (mAdapter == null) {
            mAdapter = new AdapterUser(this,
                    mlistUser, Constants.UserKindOf.kFriend);
            mListViewItems.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

}
