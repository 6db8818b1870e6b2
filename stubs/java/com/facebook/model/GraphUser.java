// Stand-in for the Facebook Android SDK 3.x com.facebook.model.GraphUser: a sign-in service
// stand-in; the real SDK can't be had here.
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getName();
}
