/*
 * Lists notifications, each row showing its text, its creation time and an icon: a fixed avatar
 * for promo-code notifications, otherwise the sender's thumbnail loaded by ImageManager while a
 * progress bar shows. Long-pressing the text copies it to the clipboard with the leading
 * promo-code label stripped, so only the code remains; devices before Honeycomb use the older text
 * clipboard and newer ones a ClipData. Rows are reused, but their child views are looked up again
 * on every bind, and the notification list is held by reference.
 */
package com.pritelor.adapter;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.parsemodels.PFNotification;
import com.pritelor.parsemodels.PFUser;
import com.pritelor.utilities.CompletionHandler;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.ImageManager;
import com.pritelor.utilities.Strings;
import com.pritelor.utilities.Utility;
import com.pritelor.view.customview.BaseFragment;

import java.util.ArrayList;

public class AdapterNotification extends BaseAdapter {
    Constants.UserKindOf _userKindOf;
    /**
     * Held by reference; getCount, getItem and getView all index into it.
     */
    ArrayList<PFNotification> mListNotifications;
    Context mContext;
    boolean isUserList;
    RelativeLayout lngoal;
    BaseFragment fragment;

    public AdapterNotification(Context context, ArrayList<PFNotification> _listObjects) {
        mContext = context;
        mListNotifications = _listObjects;
    }

    @Override
    public int getCount() {
        return mListNotifications.size();
    }

    @Override
    public Object getItem(int position) {
        return mListNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated; every field below is rewritten on each bind, so a reused row
        // shows nothing from its earlier notification.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_item_notification, parent, false);
        }

        PFNotification notification = mListNotifications.get(position);
        final TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
        final ImageView avatarImageView = (ImageView) convertView.findViewById(R.id.img_icon_user);
        // Null content becomes an empty string so a reused row never keeps old text.
        if (notification.getContent() != null) {
            tvContent.setText(notification.getContent());
        } else {
            tvContent.setText("");
        }

        TextView tvDate = (TextView) convertView.findViewById(R.id.tvCreatedDate);
        tvDate.setText(Utility.getDateString(notification.getCreatedAt(), Constants.messageLatestFormat));

        final ProgressBar pgLoading = (ProgressBar) convertView.findViewById(R.id.pbLoadingImage);
        // Shown on every bind, then hidden at once for promo codes or when the avatar download
        // completes.
        pgLoading.setVisibility(View.VISIBLE);
        if (notification.getType().equals(Strings.notificationTypePromoCode)) {
            pgLoading.setVisibility(View.GONE);
            avatarImageView.setImageResource(R.drawable.icon_avatar);
        } else {
            // Any notification that is not a promo code is cast to PFUser here to get the sender's
            // thumbnail URL.
            final PFUser user = (PFUser) notification.getUser();
            ImageManager.displayImage(user.getThumbUrl(), avatarImageView, new CompletionHandler() {
                @Override
                public void downloadImageComplete(Bitmap bitmap) {
                    pgLoading.setVisibility(View.GONE);
                }
            });
        }

        // A new listener is set on each bind, replacing the one from the row's earlier use, and it
        // reads the text shown at the moment of the press.
        tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                                             @Override
                                             public boolean onLongClick(View v) {
                                                 String textHolder = tvContent.getText().toString();
                                                 // E.g. "Your promo code: ABC123" becomes "ABC123";
                                                 // any other text is copied unchanged.
                                                 if (textHolder.contains("Your promo code")) {
                                                     textHolder = textHolder.replace("Your promo code: ", "");
                                                 }

                                                 Utility.showToast(mContext, "The message is copied to clipboard", 10);
                                                 // Below Honeycomb only the older text
                                                 // ClipboardManager exists; newer devices take a
                                                 // ClipData holding a label and the plain text.
                                                 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                                     ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                     clipboard.setText(textHolder);
                                                 } else {
                                                     android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                     ClipData clip = ClipData.newPlainText("WordKeeper", textHolder);
                                                     clipboard.setPrimaryClip(clip);
                                                 }
                                                 // Returning false leaves the long press unconsumed,
                                                 // so other long-click handling on the view still
                                                 // runs.
                                                 return false;
                                             }
                                         }
        );

        return convertView;
    }

}
