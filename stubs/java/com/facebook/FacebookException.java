// Stand-in for the Facebook Android SDK 3.x com.facebook.FacebookException: a sign-in service
// stand-in; the real SDK can't be had here.
package com.facebook;

public class FacebookException extends RuntimeException {
}
