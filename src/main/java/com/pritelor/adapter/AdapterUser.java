/*
 * Turns a list of PFUser into recycled row_user views for a fragment's list, in a mode fixed at
 * construction. getView inflates a row only when no view is offered for reuse, caches its children
 * in a UserViewHolder, then rebinds every widget for the current user. Accept and reject taps go
 * to ServiceManager with a RequestAnswered callback. On success that callback updates UserManager
 * and this list, then redraws.
 */
package com.pritelor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.ImageManager;
import com.pritelor.utilities.ToastUtils;
import com.pritelor.utilities.UserManager;
import com.pritelor.view.customview.BaseFragment;
import com.parse.ParseException;

import java.util.ArrayList;

/**
 * One row per PFUser: avatar, display name and status. Friend-request rows add accept and reject
 * buttons; add-friend rows say when a request to the user is pending. Row clicks are left to the
 * fragment's list.
 */
public class AdapterUser extends BaseAdapter {

    BaseFragment fragment;
    ArrayList<PFUser> mListUsers;
    Constants.UserKindOf _userKindOf;

    /**
     * The list is kept by reference, not copied. Rows that RequestAnswered removes also vanish
     * from the caller's list, and changes the caller makes need notifyDataSetChanged to show.
     */
    public AdapterUser(BaseFragment fragment, ArrayList<PFUser> users, Constants.UserKindOf kindOf) {
        this.fragment = fragment;
        mListUsers = users;
        _userKindOf = kindOf;
    }

    @Override
    public int getCount() {
        return mListUsers.size();
    }

    @Override
    public PFUser getItem(int position) {
        return mListUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a user above a row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder viewHolder;

        if (convertView == null) {
            // Uses the fragment's activity, so the fragment must be attached while rows are built.
            LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_user, parent, false);
            viewHolder = new UserViewHolder();
            viewHolder.img_avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tv_pending = (TextView) convertView.findViewById(R.id.tv_pending);
            viewHolder.btn_accept = (Button) convertView.findViewById(R.id.btn_accept);
            viewHolder.btn_reject = (Button) convertView.findViewById(R.id.btn_reject);

            convertView.setTag(viewHolder);
        } else {
            // A recycled view already carries the holder it got when it was inflated.
            viewHolder = (UserViewHolder) convertView.getTag();
        }

        final PFUser user = mListUsers.get(position);
        viewHolder.tv_name.setText(user.getDisplayName());
        viewHolder.tv_status.setText(user.getStatus());
        ImageManager.displayImage(user.getThumbUrl(), viewHolder.img_avatar, new CompletionHandler() {
            @Override
            public void downloadImageComplete(Bitmap bitmap) {
                super.downloadImageComplete(bitmap);
            }
        });

        // Both branches set visibility because the row may be recycled.
        if (_userKindOf == Constants.UserKindOf.kFriendRequest) {
            viewHolder.btn_accept.setVisibility(View.VISIBLE);
            viewHolder.btn_reject.setVisibility(View.VISIBLE);
            // Listeners are set on every bind and replace those of the row's previous user.
            // Without this, a recycled row's buttons would answer the request of whoever it showed
            // before.
            viewHolder.btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceManager.acceptFriendRequest(user, new RequestAnswered(user));
                }
            });
            viewHolder.btn_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceManager.rejectFriendRequest(user, new RequestAnswered(user));
                }
            });
        } else {
            viewHolder.btn_accept.setVisibility(View.GONE);
            viewHolder.btn_reject.setVisibility(View.GONE);
        }

        // The pending label shows only in add-friend mode and only when imOnPendingRequest is
        // true. Every other case hides it, so a recycled row does not keep it.
        if (_userKindOf == Constants.UserKindOf.kAddFriend && user.imOnPendingRequest()) {
            viewHolder.tv_pending.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_pending.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Once the request is accepted or rejected, its row is dropped from the shared request lists
     * and from this list.
     */
    private class RequestAnswered extends ParseHandler {
        PFUser user;

        /**
         * Each tap makes its own handler, bound to that row's user, so answers for different rows
         * don't mix.
         */
        RequestAnswered(PFUser user) {
            this.user = user;
        }

        @Override
        public void done(Object object, ParseException e) {
            // On success the request is dropped from UserManager first, then the user is removed
            // from this list. notifyDataSetChanged then redraws; without it the list view would
            // still count the removed row.
            if (e == null) {
                UserManager.removeRequest(user.getObjectId());
                mListUsers.remove(user);
                notifyDataSetChanged();
            } else {
                // On failure nothing is removed, so the row stays and the user can tap again.
                ToastUtils.showToastLong(fragment.getActivity(), e.getMessage());
            }
        }
    }

    /**
     * Kept in the row's tag so findViewById runs only once per inflated row.
     */
    static class UserViewHolder {
        ImageView img_avatar;
        TextView tv_name, tv_status, tv_pending;
        Button btn_accept, btn_reject;
    }
}
