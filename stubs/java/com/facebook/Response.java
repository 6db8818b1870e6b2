// Stand-in for the Facebook Android SDK 3.x com.facebook.Response: a sign-in service stand-in;
// the real SDK can't be had here. The stand-in's requests always succeed.
package com.facebook;

public class Response {

    Response() {
    }

    public final FacebookException getError() {
        return null;
    }
}
