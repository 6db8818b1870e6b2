// Stand-in for com.makemoji.mojilib.MojiInputLayout (Makemoji mojilib), which is not served: a row
// of a camera button, a text field and a send button (children 0, 1 and 2), built in code. Send hands
// the typed text to the SendClickListener as HTML (android.text.Html) and as Spanned, and clears the
// field when the listener answers true; the camera button calls its click listener.
package com.makemoji.mojilib;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MojiInputLayout extends LinearLayout {

    public interface SendClickListener {
        boolean onClick(String html, Spanned spanned);
    }

    private final ImageButton mCameraButton;
    private final EditText mEditText;
    private SendClickListener mSendClickListener;
    private HyperMojiListener mHyperMojiListener;

    public MojiInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mCameraButton = new ImageButton(context);
        mCameraButton.setImageResource(android.R.drawable.ic_menu_camera);
        addView(mCameraButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mEditText = new EditText(context);
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        ImageButton sendButton = new ImageButton(context);
        sendButton.setImageResource(android.R.drawable.ic_menu_send);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Spanned spanned = new SpannableString(mEditText.getText());
                if (mSendClickListener != null && mSendClickListener.onClick(Html.toHtml(spanned), spanned)) {
                    mEditText.setText("");
                }
            }
        });
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSendLayoutClickListener(SendClickListener listener) {
        mSendClickListener = listener;
    }

    public void setCameraButtonClickListener(View.OnClickListener listener) {
        mCameraButton.setOnClickListener(listener);
    }

    public void setHyperMojiClickListener(HyperMojiListener listener) {
        mHyperMojiListener = listener;
    }
}
