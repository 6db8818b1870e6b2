// Stand-in for the Facebook Android SDK 3.x com.facebook.SessionState: a sign-in service stand-in;
// the real SDK can't be had here.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED
}
