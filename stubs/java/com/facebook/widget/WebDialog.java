// Stand-in for the Facebook Android SDK 3.x com.facebook.widget.WebDialog (app requests dialog):
// a sign-in service stand-in; the real SDK can't be had here. Instead of showing a page, show()
// sends the request at once and records its recipient in Request.sentAppRequests.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;

public class WebDialog {

    private final Bundle parameters;
    private final OnCompleteListener listener;

    private WebDialog(Bundle parameters, OnCompleteListener listener) {
        this.parameters = parameters;
        this.listener = listener;
    }

    /**
     * Records the recipient ("to", "" when none was given) and calls the listener on the main
     * looper with the request id.
     */
    public void show() {
        String to = parameters.getString("to");
        Request.sentAppRequests.add(to == null ? "" : to);
        final Bundle values = new Bundle();
        values.putString("request", String.valueOf(Request.sentAppRequests.size()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(values, null);
                }
            }
        });
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class RequestsDialogBuilder {

        private final Bundle parameters;
        private OnCompleteListener listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            this.parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(parameters, listener);
        }
    }
}
