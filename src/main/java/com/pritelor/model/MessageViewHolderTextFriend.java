/*
 * Binds one received chat message into a row of the other user's bubble layout. inflaterView
 * inflates the row, caches its views and the context, and records the message text size once.
 * setDataForRow then fills the send date and time, the avatar and the body, and wires the tap and
 * long-press actions. setDataForRow uses the views and context cached by inflaterView, so
 * inflaterView must run first on the same instance. A row can be rebound to other messages, so
 * each bind sets or clears the click listener and side marker and replaces the long-press
 * listener.
 */
package com.pritelor.model;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.parsemodels.PFMessage;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.ImageManager;
import com.pritelor.utilities.UserManager;
import com.pritelor.utilities.Utility;
import com.pritelor.view.FragmentFullImage;
import com.pritelor.view.FragmentNewChat;
import com.makemoji.mojilib.Moji;
import com.makemoji.mojilib.ParsedAttributes;

public class MessageViewHolderTextFriend extends BaseViewHolder {

    View row;
    TextView tv_date_send;
    TextView tv_time_send;
    TextView tv_message;
    ImageView im_avatar;
    Context context;
    /**
     * Message text size in px divided by screen density, or -1 until the first inflaterView
     * measures it; setDataForRow restores this value when Moji rendering has changed the size.
     */
    private float mTextSize = -1;
    private boolean mSimple = true;

    public MessageViewHolderTextFriend(FragmentNewChat chatFragment) {
        super(chatFragment);
    }

    @Override
    public View getViewHolder() {
        return this.row;

    }

    @Override
    public View inflaterView(Context context, ViewGroup parent, Object object) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.row = inflater.inflate(R.layout.row_chat_guest_text, parent, false);

        tv_date_send = (TextView) this.row.findViewById(R.id.tv_date_send);
        tv_time_send = (TextView) this.row.findViewById(R.id.tv_time_send);
        tv_message = (TextView) this.row.findViewById(R.id.tvMessage);
        im_avatar = (ImageView) this.row.findViewById(R.id.img_avatar);

        tv_message.setTextIsSelectable(false);
        // Measured once per holder: for example, a 42 px layout size on a density 2.625 screen
        // gives 16, which setTextSize later reads as sp.
        if(mTextSize == -1) {
            mTextSize = tv_message.getTextSize()/context.getResources().getDisplayMetrics().density;
        }
        // Kept for setDataForRow, whose image marker and clipboard code need a context.
        this.context = context;
        return this.row;
    }

    @Override
    public void setDataForRow(Object object) {
        if(object instanceof ChatMessage) {
            ChatMessage chatMessage = (ChatMessage) object;
            final PFMessage message = chatMessage.message;
            tv_date_send.setText(Utility.getDateString(message.getCreatedAt(), Constants.messageDisplayDateSend));
            tv_time_send.setText(Utility.getDateString(message.getCreatedAt(), Constants.messageDisplayTimeSend));

            // The avatar comes from UserManager.onChattingUser rather than from the message, so
            // every row this holder binds shows the same picture.
            ImageManager.displayImage(UserManager.onChattingUser.getThumbUrl(), im_avatar, new CompletionHandler() {
                @Override
                public void downloadImageComplete(Bitmap bm) {
                    super.downloadImageComplete(bm);
                }
            });
            // Create the message differently
            if(message.getType().equals(Constants.messageTypeImage)) {
                final String thumbUrl;
                // Falls back to the full photo when there is no thumbnail; if both are null,
                // thumbUrl stays null and the tap below does nothing.
                if (message.getThumb() == null) {
                    thumbUrl = message.getPhoto();
                } else {
                    thumbUrl = message.getThumb();
                }

                tv_message.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (thumbUrl != null) {
                            // Opens the whole message full screen; thumbUrl only decides whether
                            // the tap acts at all.
                            chatFragment.openFragment(new FragmentFullImage(message), "FragmentFullImage");
                        }
                    }
                });

                Drawable upArrow = context.getResources().getDrawable(R.drawable.ic_asterisk);
                // Places the marker on the right side of the text, where rows of the user's own
                // messages put it on the left.
                tv_message.setCompoundDrawablesWithIntrinsicBounds(null, null, upArrow, null);
            } else {
                // Clears a marker and tap action left over if this view was earlier bound to an
                // image message.
                tv_message.setOnClickListener(null);
                tv_message.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // Set anew on every bind so the listener captures the current message rather than one
            // from an earlier bind.
            tv_message.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Text-to-image messages go to the inherited saveImage; all others show a
                    // toast and copy the TextView's current text.
                    if (message.isTextToImage()) {
                        saveImage(message);
                    } else {
                        Utility.showToast(context,
                                "The message is copied to clipboard", 10);
                        // Before Honeycomb only the android.text clipboard exists; later releases
                        // take a ClipData with the label WordKeeper.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(tv_message.getText());
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("WordKeeper",
                                    tv_message.getText());
                            clipboard.setPrimaryClip(clip);
                        }
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            if (message.getType().equals(Constants.messageTypeHTML)) {
                // Moji parsing can leave the view at another text size; when it differs from
                // mTextSize, the size is reset and the HTML is rendered again through Moji.setText
                // at the restored size.
                ParsedAttributes pa = Moji.parseHtml(message.getHTMLContent(), tv_message, mSimple);
                Moji.setText(pa.spanned, tv_message);
                if (tv_message.getTextSize() != mTextSize) {
                    tv_message.setTextSize(mTextSize);
                    Moji.setText(message.getHTMLContent(), tv_message, mSimple);
                }
            } else {
                // Plain, image and other non-HTML types show getContent as it is.
                tv_message.setText(message.getContent());
            }
        }
    }


}
