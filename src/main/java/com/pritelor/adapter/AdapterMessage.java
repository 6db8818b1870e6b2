/*
 * Feeds a list view with one row per chat channel, showing the other user's name and avatar, the
 * channel's latest message text and time, a favourite marker and an unread marker. getView
 * inflates row_latest_message only when no recycled row is offered, and caches the row's child
 * views in a MessageViewHolder stored as the row's tag, so later binds only reset data. The
 * channel list is held by reference, and addMessages only swaps that reference without notifying
 * the list view.
 */
package com.pritelor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.parsemodels.PFChannel;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.ImageManager;
import com.pritelor.utilities.UserManager;
import com.pritelor.utilities.Utility;

import java.util.List;

public class AdapterMessage extends BaseAdapter {

    Context mContext;
    /**
     * Held by reference; getCount, getItem and getView all index into this list, so it has to be
     * set before the adapter is attached.
     */
    List<PFChannel> channelMessages;

    public AdapterMessage(Context context, List<PFChannel> msgLst) {
        mContext = context;
        channelMessages = msgLst;
    }

    /**
     * Replaces the whole backing list rather than appending to it; the list view shows the new
     * rows only after notifyDataSetChanged is called.
     */
    public void addMessages(List<PFChannel> msgs){
        channelMessages = msgs;
    }

    @Override
    public int getCount() {
        return channelMessages.size();
    }

    @Override
    public PFChannel getItem(int position) {

        return channelMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows the row's place in the list and not
        // the channel.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder;

        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its views are looked up once; a reused row takes the holder from its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_latest_message, parent, false);
            viewHolder = new MessageViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_time_send);
            viewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            viewHolder.pgLoading = (ProgressBar) convertView.findViewById(R.id.pbLoadingImage);
            viewHolder.im_avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            viewHolder.img_favorite = (ImageView) convertView.findViewById(R.id.img_favorite);
            viewHolder.mNewMessage = convertView.findViewById(R.id.mViewNewMessage);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }

        PFChannel channel = channelMessages.get(position);
        // Uses the channel's own last-update time and falls back to the object's updatedAt
        // timestamp when that is unset; both are formatted with the same latest-message pattern.
        if (channel.getLastUpdate() != null)
            viewHolder.tv_date.setText(Utility.getDateString(channel.getLastUpdate(), Constants.messageLatestFormat));
        else
            viewHolder.tv_date.setText(Utility.getDateString(channel.getUpdatedAt(), Constants.messageLatestFormat));

        viewHolder.tv_message.setText(channel.getLatestMessage());

        //Show favorite icon
        PFUser displayUser = UserManager.getUserToDisplayOnChannel(channel);
        // INVISIBLE rather than GONE keeps the icon's space, so the name and text do not shift
        // between favourite and non-favourite rows.
        if(displayUser.isFavouriteOfLoggedUser()){
            viewHolder.img_favorite.setVisibility(View.VISIBLE);
        }else
            viewHolder.img_favorite.setVisibility(View.INVISIBLE);

        // Hidden first because a reused row may still show the marker from another channel; it is
        // then shown only when the last updater is someone other than the current user and the
        // recipient has not read it, e.g. the friend wrote last and recipientRead() is false.
        viewHolder.mNewMessage.setVisibility(View.GONE);
        //Set new message for received message from friend or admin
        if(channel.getLastUserUpdate() != null
                && !channel.getLastUserUpdate().equals(PFUser.getCurrentUser().getObjectId())
                && !channel.recipientRead()){
            viewHolder.mNewMessage.setVisibility(View.VISIBLE);
        }

        viewHolder.tv_name.setText(displayUser.getDisplayName());

        // The avatar is loaded asynchronously by ImageManager from the displayed user's thumbnail
        // URL.
        displayUserImage(displayUser.getThumbUrl(), viewHolder.im_avatar);
        return convertView;
    }

    /**
     * Passes the URL and target view to ImageManager; the completion callback adds nothing beyond
     * the base handler.
     */
    void displayUserImage(String url, ImageView imageView) {
        ImageManager.displayImage(url, imageView, new CompletionHandler() {
            @Override
            public void downloadImageComplete(Bitmap bitmap) {
                super.downloadImageComplete(bitmap);
            }
        });
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class MessageViewHolder {
        TextView tv_name, tv_date, tv_message;
        ImageView im_avatar, img_favorite;
        ProgressBar pgLoading;
        View mNewMessage;
    }
}
