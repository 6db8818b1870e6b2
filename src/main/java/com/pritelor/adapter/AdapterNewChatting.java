/*
 * Supplies the rows of a chat conversation: date headers plus text, image and sticker messages,
 * each drawn by a BaseViewHolder subclass chosen from the message type and whether the current
 * user sent it. getItemViewType maps each item to a number from 0 to 6, inflateView builds the
 * matching holder for a new row, and reused rows rebind through the holder kept in their tag.
 * getView also marks incoming self-destructing messages as seen on the server and, on success,
 * reports that to the owning FragmentNewChat, which also supplies the context.
 */
package com.pritelor.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritelor.model.BaseViewHolder;
import com.pritelor.model.ChatMessage;
import com.pritelor.model.MessageViewHolderDate;
import com.pritelor.model.MessageViewHolderImageFriend;
import com.pritelor.model.MessageViewHolderImageMine;
import com.pritelor.model.MessageViewHolderTextFriend;
import com.pritelor.model.MessageViewHolderTextMine;
import com.pritelor.parse.ParseHandler;
import com.pritelor.parse.ServiceManager;
import com.pritelor.parsemodels.PFMessage;
import com.pritelor.utilities.Constants;
import com.pritelor.view.FragmentNewChat;
import com.makemoji.mojilib.ParsedAttributes;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterNewChatting extends BaseAdapter {

    // MESSAGE TYPES
    public static final int MESSAGE_ME = 0;
    public static final int MESSAGE_QUEST = 1;

    Context mContext;
    FragmentNewChat fragmentChat;
    ArrayList<PFMessage> baseMessageList;
    Map<String, ParsedAttributes> htmlAttributes;
    /**
     * The same list object the caller passed, cast to ArrayList, so callers have to pass an
     * ArrayList.
     */
    ArrayList<ChatMessage> messages;
    /**
     * Fetched once from the fragment's activity in the constructor and exposed through
     * getCurrentDownloadManager; it stays null when the fragment has no activity at that moment.
     */
    DownloadManager downloadManager = null;

    public AdapterNewChatting(FragmentNewChat fragment, List<ChatMessage> msgLst) {
        fragmentChat = fragment;
        mContext = fragment.getActivity();
        if (msgLst != null) {
            messages = (ArrayList<ChatMessage>) msgLst;

            // The download manager and the attribute map are created only when a message list is
            // given.
            if (downloadManager == null && mContext != null)
                downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

            htmlAttributes = new HashMap<String, ParsedAttributes>();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    public DownloadManager getCurrentDownloadManager() {
        return downloadManager;
    }

    @Override
    public ChatMessage getItem(int position) {
        // Returns null instead of throwing for an empty list or a position past the end;
        // getItemViewType turns that null into -1.
        return messages.size() > 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        // Seven types, 0 to 6, matching the values getItemViewType returns, so the list view hands
        // a row back for reuse only to items needing the same holder class.
        return 7;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Header is 6. Image is 1 for mine and 0 for friend's. Text, text-to-image, HTML and any other
     * type are 3 and 2. Sticker is 5 and 4. A null item keeps -1.
     */
    @Override
    public int getItemViewType(int position) {
        int ivtype = -1;
        ChatMessage chatMsg = getItem(position);
        if (chatMsg != null) {
            if (chatMsg.isHeader) {
                ivtype = 6;
            } else {
                PFMessage message = chatMsg.message;

                if (message.getType().equals(Constants.messageTypeText) ||
                        message.isTextToImage() ||
                        message.getType().equals(Constants.messageTypeHTML)) {
                    // The current user's messages get the odd value and others the even one, e.g.
                    // my text gives 3 and a friend's text gives 2.
                    ivtype = message.isMyMessage() ? 3 : 2;
                } else if (message.getType().equals(Constants.messageTypeImage))
                    ivtype = message.isMyMessage() ? 1 : 0;
                else if (message.getType().equals(Constants.messageTypeSticker))
                    ivtype = message.isMyMessage() ? 5 : 4;
                else
                    ivtype = message.isMyMessage() ? 3 : 2;
            }
        }

        return ivtype;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ChatMessage chatMsg = getItem(position);
        // A new row is built by inflateView, which already binds the item; a reused row is rebound
        // through the holder in its tag, which matches this position because rows are reused only
        // within one view type.
        if (convertView == null) {
            convertView = inflateView(position, convertView, parent);
        } else {
            final BaseViewHolder viewHolder = (BaseViewHolder) convertView.getTag();
            viewHolder.setDataForRow(chatMsg);
        }

        final PFMessage pfMessagae = chatMsg.message;
        // The header check comes first so the message is never read for header rows; only unseen,
        // self-destructing messages from the other user are sent to ServiceManager.updateSeen.
        if (!chatMsg.isHeader && !pfMessagae.isMyMessage() && !pfMessagae.seen() && pfMessagae.selfDestruction()) {
            ServiceManager.updateSeen(pfMessagae, new ParseHandler() {

                @Override
                public void done(Object arg0, ParseException e) {
                    super.done(arg0, e);
                    // A non-null result counts as success, and only then is the fragment told to
                    // mark this message id as seen.
                    if (arg0 != null) {
                        fragmentChat.updateSeen(pfMessagae.getMessageId(), true);
                    }
                }
            });
        }

        return convertView;
    }

    private View inflateView(int position, View v, ViewGroup parent) {
        BaseViewHolder inflaterHelper = null;
        int viewType = getItemViewType(position);
        // Types 4 and 5 reuse the image holders, so stickers are drawn with the same layouts as
        // images; -1 matches no case and leaves the holder null.
        switch (viewType) {
            case 6: //DATE HEADER
                inflaterHelper = new MessageViewHolderDate(fragmentChat);
                break;
            case 0: //FRIEND IMAGE
                inflaterHelper = new MessageViewHolderImageFriend(fragmentChat);
                break;
            case 1: //MY IMAGE
                inflaterHelper = new MessageViewHolderImageMine(fragmentChat);
                break;

            case 2: //FRIEND TEXT
                inflaterHelper = new MessageViewHolderTextFriend(fragmentChat);
                break;
            case 3: //MY TEXT
                inflaterHelper = new MessageViewHolderTextMine(fragmentChat);
                break;
            case 4: //FRIEND STICKER
                inflaterHelper = new MessageViewHolderImageFriend(fragmentChat);
                break;
            case 5: //MY STICKER
                inflaterHelper = new MessageViewHolderImageMine(fragmentChat);
                break;

        }
        // The holder inflates its layout, binds the item and is kept as the row's tag so getView
        // can rebind it later; with no holder the method returns null.
        if (inflaterHelper != null) {
            inflaterHelper.inflaterView(mContext, parent, getItem(position));
            inflaterHelper.setDataForRow(getItem(position));
            v = inflaterHelper.getViewHolder();

            v.setTag(inflaterHelper);
        } else
            v = null;
        return v;

    }


}
