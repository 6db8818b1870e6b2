/*
 * Binds one of the current user's own chat messages into a row of the outgoing bubble layout, and
 * works much like the received-message holder with the image marker on the left. inflaterView
 * inflates the row and caches the views, the context and the measured text size. setDataForRow
 * needs those cached fields. It writes the send date and time, renders the body, sets or clears
 * the image tap action and marker, and replaces the long-press copy or save action.
 */
package com.pritelor.model;

import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavan.telrivia.R;
import com.pritelor.parsemodels.PFMessage;
import com.pritelor.utilities.Constants;
import com.pritelor.utilities.Utility;
import com.pritelor.view.FragmentFullImage;
import com.pritelor.view.FragmentNewChat;
import com.makemoji.mojilib.Moji;
import com.makemoji.mojilib.ParsedAttributes;

public class MessageViewHolderTextMine extends BaseViewHolder {

	View row;
	TextView tv_date_send;
	TextView tv_time_send;
	TextView tv_message;
	ImageView im_avatar;
	Context context;

	/**
	 * -1 marks the size as not yet measured; after the first inflaterView it holds px divided by
	 * density, for example 48 px at density 3 gives 16.
	 */
	private float mTextSize = -1;
	private boolean mSimple = true;

	public MessageViewHolderTextMine(FragmentNewChat fragment) {
		super(fragment);
	}

	@Override
	public View getViewHolder() {
		return this.row;

	}

	@Override
	public View inflaterView(Context context, ViewGroup parent, Object object) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.row = inflater.inflate(R.layout.row_chat_me_text, parent, false);

		tv_date_send = (TextView) this.row.findViewById(R.id.tv_date_send);
		tv_time_send = (TextView) this.row.findViewById(R.id.tv_time_send);
		tv_message = (TextView) this.row.findViewById(R.id.tvMessage);
		im_avatar = (ImageView) this.row.findViewById(R.id.img_avatar);

		tv_message.setTextIsSelectable(false);
		// setDataForRow reads this context for the marker drawable and the clipboard, so it can
		// only bind rows after inflation.
		this.context = context;

		if(mTextSize == -1) {
			mTextSize = tv_message.getTextSize()/context.getResources().getDisplayMetrics().density;
		}
		return this.row;
	}

	@Override
	public void setDataForRow(Object object) {
		if(object instanceof ChatMessage) {
			ChatMessage chatMessage = (ChatMessage) object;
			final PFMessage message = chatMessage.message;
			tv_date_send.setText(Utility.getDateString(message.getCreatedAt(), Constants.messageDisplayDateSend));
			tv_time_send.setText(Utility.getDateString(message.getCreatedAt(), Constants.messageDisplayTimeSend));

			// The body is rendered before the image check, so an image message still shows its
			// getContent text next to the marker.
			if (message.getType().equals(Constants.messageTypeHTML)) {
				ParsedAttributes pa = Moji.parseHtml(
						message.getHTMLContent(), tv_message, mSimple);
				Moji.setText(pa.spanned, tv_message);
				// Moji may leave the view at a different size; resetting to mTextSize, which
				// setTextSize reads as sp, and setting the HTML again brings the view back to the
				// size measured at inflation.
				if (tv_message.getTextSize() != mTextSize) {
					tv_message.setTextSize(mTextSize);
					Moji.setText(message.getHTMLContent(), tv_message,
							mSimple);
				}
			} else {
				tv_message.setText(message.getContent());
			}

			// Create the message differently
			if (message.getType().equals(Constants.messageTypeImage)) {
				final String thumbUrl;
				// A null thumbnail falls back to the photo URL; with both null the tap listener
				// below does nothing.
				if (message.getThumb() == null) {
					thumbUrl = message.getPhoto();
				} else {
					thumbUrl = message.getThumb();
				}
				tv_message.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(thumbUrl != null) {
							chatFragment.openFragment(new FragmentFullImage(message), "FragmentFullImage");
						}
					}
				});

				Drawable upArrow = context.getResources().getDrawable(R.drawable.ic_asterisk);
				// Left-side marker, the mirror of the right-side one in received rows.
				tv_message.setCompoundDrawablesWithIntrinsicBounds(upArrow, null, null, null);
			} else {
				// Removes a marker and tap action that may remain from an earlier image message
				// bound to this view.
				tv_message.setOnClickListener(null);
				tv_message.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}

			// Replaced on each bind because it captures this bind's message.
			tv_message.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Text-to-image messages are passed to the inherited saveImage instead of
					// copied; otherwise a toast is shown and the view's current text is copied
					// with the clipboard API of the running platform release.
					if (message.isTextToImage()) {
						saveImage(message);

					} else {
						Utility.showToast(context,
								"The message is copied to clipboard", 10);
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
					// The long press is consumed, so no click follows it.
					return true;
				}
			});
		}
	}

}
