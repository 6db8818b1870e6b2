// Stand-in for the Facebook Android SDK 3.x com.facebook.Session: a sign-in service stand-in;
// the real SDK can't be had here. A session opens at once as the stand-in account (see Request).
package com.facebook;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

public class Session {

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public final boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public final boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    /**
     * Opens at once (no Facebook app or login page) and calls the request's callback.
     */
    public final void openForRead(OpenRequest openRequest) {
        state = SessionState.OPENED;
        if (openRequest.callback != null) {
            openRequest.callback.call(this, state, null);
        }
    }

    public final void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {

        private StatusCallback callback;

        public OpenRequest(Fragment fragment) {
        }

        public final OpenRequest setCallback(StatusCallback statusCallback) {
            this.callback = statusCallback;
            return this;
        }

        public final OpenRequest setPermissions(List<String> permissions) {
            return this;
        }
    }

    public static final class NewPermissionsRequest {

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
        }
    }
}
