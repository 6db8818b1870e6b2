/*
 * Shows a list of people to invite and sends the invite through Facebook, Twitter or SMS, chosen
 * by the invite type given to the constructor. getContacts loads the people from the matching
 * source, and every source ends in displayUserList. displayUserList calls processContacts, which
 * sorts the people and regroups them under one-letter headers in _displayList, the list the
 * adapter shows. _contactList keeps the whole loaded set, so a keyboard search can filter it and
 * rebuild the same display list. A row tap reads _displayList by position and invites that contact
 * the same way the list was loaded.
 */
package com.pritelor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.Services.FacebookService;
import com.pritelor.Services.ServiceHandler;
import com.pritelor.Services.TwitterService;
import com.pritelor.adapter.AdapterContact;
import com.pritelor.model.BaseItem;
import com.pritelor.model.Contact;
import com.pritelor.model.HeaderItem;
import com.pritelor.utilities.AppCommon;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.Utility;
import com.pritelor.view.customview.BaseFragment;
import com.devart.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import twitter4j.TwitterException;

public class FragmentContacts extends BaseFragment implements
        View.OnClickListener {

    public static final String MY_TAG = "FragmentContacts";
    AdapterContact mAdapterContact;
    EditText ed_search;
    /**
     * Flat list of HeaderItem and Contact rows in display order. The adapter holds this same
     * instance, so processContacts clears and refills it rather than replacing it, and row taps
     * look positions up here.
     */
    List<BaseItem> _displayList;
    /**
     * The full set from the last load, sorted in place by processContacts. searchContacts filters
     * it, and it stays null until a load has finished.
     */
    List<Contact> _contactList;

    /**
     * Picks the data source in getContacts, the title, and the invite channel on tap. When it is
     * null, each of these takes its phone branch: device contacts, the phone title and SMS.
     */
    private FragmentInvitation.InviteType _inviteType;
    public FragmentContacts() {
    }

    public FragmentContacts(FragmentInvitation.InviteType inviteType) {
        this._inviteType = inviteType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates comes back through the empty constructor.
        if (savedInstanceState != null) {
            _inviteType = (FragmentInvitation.InviteType) savedInstanceState.getSerializable("inviteType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putSerializable("inviteType", _inviteType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is made.
        if (container == null) {
            return null;
        }
        // The inflated view survives in mView when the view is recreated. It is detached from its
        // old parent so it can be returned and added again, and the contacts are not loaded a
        // second time.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_contacts,
                    container, false);
            mListViewItems = (PullToRefreshListView) mView.findViewById(R.id.lv_contact);
            this.ed_search = (EditText) mView.findViewById(R.id.ed_search);
            this.ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the keyboard's search action filters. The rows are rebuilt from the
                    // full _contactList, so an empty query matches every contact that has a name
                    // and brings the whole list back.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH){
                        FragmentContacts.this.displayUserList(searchContacts(FragmentContacts.this.ed_search.getText().toString()));
                        Utility.showKeyboard(ed_search, false);
                        handled = true;
                    }
                    return handled;
                }
            });
            initViewHeader();
            hideTabbar();
            // The load starts after mListViewItems is set, because every load path draws into it
            // through displayUserList.
            this.getContacts();
            setLeftButtonImage(R.drawable.btn_nav_back);
            if (_inviteType == FragmentInvitation.InviteType.kFacebook) {
                setTitle(R.string.btn_by_facebook);
            } else if (_inviteType == FragmentInvitation.InviteType.kTwitter) {
                setTitle(R.string.btn_by_twitter);
            } else {
                setTitle(R.string.btn_by_phone);
            }
        }
        return mView;
    }

    @Override
    protected void onListViewItemClick(int position) {
        // Positions index _displayList, which mixes header rows and contacts, so a tap on a header
        // fails the instanceof check and does nothing.
        BaseItem ct = _displayList.get(position);
        if (ct instanceof Contact) {
            Contact contact = (Contact)ct;
            if (_inviteType == FragmentInvitation.InviteType.kFacebook) {
                // The Facebook invite is addressed by socialId and passes no completion handler,
                // so nothing reports its result here.
                FacebookService.sendShareAppRequest(contact.socialId, this.getActivity(), null);
            }else if(_inviteType == FragmentInvitation.InviteType.kTwitter) {
                // The activity is captured before the asynchronous call so the callback can hide
                // the dialog on the same activity that showed it.
                final Activity activity = this.getActivity();
                Utility.showDialog(activity, "Sending...", false);
                //Send Twitter Message.
                TwitterService.getInstance().postInviteTweet(contact.socialId, new ServiceHandler() {
                    @Override
                    public void done(final Object arg, final Object ex) {
                        // The dialog and toast are touched only inside runOnUiThread, on the activity
                        // that showed the dialog, even if the fragment has detached since. A non-null
                        // ex is expected to be a TwitterException, since it is cast to one.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Utility.hideDialog();
                                if (ex == null) {
                                    Utility.showToast(activity, "Invite Success", 5);
                                }else{
                                    Utility.showToast(activity, ((TwitterException)ex).getMessage(), 5);
                                }
                            }
                        });
                    }
                });
            } else {
                // The phone path asks for confirmation first and then sends the text.
                this.sendSMS(contact);
            }
        }
    }

    /**
     * The Facebook and Twitter paths use a result only when it is non-null. On failure the loading
     * indicator stays visible, because only displayUserList hides it. The device path reads
     * contacts in doInBackground and draws them in onPostExecute on the main thread.
     */
    private void getContacts() {
        if (_inviteType == FragmentInvitation.InviteType.kFacebook) {
            FacebookService.getFacebookFriends(new ServiceHandler() {
                @Override
                public void done(Object arg, Object ex) {
                    if (arg != null) {
                        _contactList = (List<Contact>) arg;
                        displayUserList((List<Contact>) arg);
                    }
                }
            });
        }else if(_inviteType == FragmentInvitation.InviteType.kTwitter) {
            TwitterService.getInstance().getFriends(new ServiceHandler() {
                @Override
                public void done(Object arg, Object ex) {
                    // This runs on a background thread, so the activity is read once: the fragment
                    // may have detached, and then nothing is posted.
                    final Activity activity = FragmentContacts.this.getActivity();
                    if (arg != null && activity != null) {
                        _contactList = (List<Contact>) arg;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                displayUserList(_contactList);
                            }
                        });
                    }
                }
            });
        }else {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The address book is read off the main thread. _contactList is assigned here
                    // before onPostExecute reads it.
                    _contactList = AppCommon.getDeviceContacts();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    displayUserList(_contactList);
                }
            };

            task.execute();
        }
    }

    /**
     * Case-insensitive substring match on the name, kept in _contactList order; for example "an"
     * matches both "Dana" and "ANNE". Contacts with no name are left out, and before any load the
     * method returns null, which displayUserList ignores.
     */
    private List<Contact> searchContacts(String name){
        if (_contactList == null) {
            return null;
        }
        List<Contact> lstCt = new ArrayList<>();
        for (Contact ct : _contactList) {
            if (ct.name != null && ct.name != "") {
                if (ct.name.toLowerCase().contains(name.toLowerCase())) {
                    lstCt.add(ct);
                }
            }
        }
        return lstCt;
    }

    /**
     * Sorts the given list in place by full name, with case-sensitive compareTo. Each contact is
     * then keyed by the first character of the last space-separated word; for example "John Smith"
     * goes under "S" and "Ann" under "A". A name with no words, such as "", goes under "#".
     */
    private void processContacts(List<Contact> contacts) {

        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                return lhs.name.compareTo(rhs.name);
            }
        });

        // Sorting, separate into groups
        Map<String, List<BaseItem>> contactsDict = new HashMap<>();
        // Created once and then cleared, so the adapter built in displayUserList keeps pointing at
        // the current rows.
        if (_displayList == null) {
            _displayList = new ArrayList<>();
        }
        _displayList.clear();
        for (Contact ct : contacts) {
            String[] names = ct.name.split(" ");
            String lastName = "#";
            if (names.length > 0 && !ct.name.equals("")) {
                lastName = names[names.length - 1];
                lastName = lastName.trim();

                // If the last word trims to blank, the loop keeps the last word that is not blank
                // instead.
                if (lastName.equals("")) {
                    for (int i = 0; i < names.length; i++) {
                        if (!names[i].trim().equals("")) {
                            lastName = names[i];
                        }
                    }
                }
                lastName = lastName.substring(0, 1);
            }

            // The first contact under a key creates the group with its HeaderItem at the front.
            // Later contacts follow in sorted order, so each group is a header and then its
            // contacts.
            List<BaseItem> ctLst = contactsDict.get(lastName);
            if (ctLst == null) {
                ctLst = new ArrayList<>();
                contactsDict.put(lastName, ctLst);
                HeaderItem hdCt = new HeaderItem(lastName);
                ctLst.add(hdCt);
            }
            ctLst.add(ct);
        }

        // Sort dictionary
        List<String> keys = new ArrayList(contactsDict.keySet());
        // Groups are emitted in String order of their keys, so "#" comes before letters. Upper-
        // and lower-case initials are separate keys, with upper case first.
        Collections.sort(keys);
        for (String key : keys) {
            List<BaseItem> ctLst = contactsDict.get(key);
            _displayList.addAll(ctLst);
        }
    }

    /**
     * Turns a list of contacts into grouped rows and shows them; the search path and every load
     * path pass through here.
     */
    private void displayUserList(List<Contact> users){
        // Results can arrive after the fragment has detached, and a search before loading ends
        // gives null; in either case nothing is drawn.
        if(this.getActivity() != null && users != null) {
            this.processContacts(users);
            // The adapter is built on the first draw only. Later calls just notify it, because
            // _displayList is refilled in place.
            if (mAdapterContact == null) {
                mAdapterContact = new AdapterContact(getActivity(),
                        _displayList);
                mListViewItems.setAdapter(mAdapterContact);
            }
            mAdapterContact.notifyDataSetChanged();
            ((View)mView.findViewById(R.id.pbLoading)).setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation first. On yes it sends the text in Constants.kInviteSMSMessage to
     * contact.getPhone() as a single message, with no sent or delivery intents, so no outcome is
     * reported back.
     */
    private void sendSMS(final Contact contact) {
        new AlertDialog.Builder(this.getActivity())
                .setTitle("Invitation")
                .setMessage("Are you sure you want to send an invitation to '"+contact.name+"' ?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SmsManager sms = SmsManager.getDefault();
                        sms.sendTextMessage(contact.getPhone(), null, Constants.kInviteSMSMessage, null, null);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Empties the message field, then falls through to default's break.
            case R.id.img_clear_all: {
                EditText edMessage = (EditText)mView.findViewById(R.id.ed_message);
                edMessage.setText("");
            }
            default:
                break;
        }
    }

    @Override
    public void leftHeaderButtonClick() {
        // The left header button goes back to the previous screen.
        this.pushBackToPrevious();
    }
}
