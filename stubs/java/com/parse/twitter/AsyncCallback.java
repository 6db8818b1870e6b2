// Stand-in for Parse's Twitter sign-in callback (com.parse.twitter.AsyncCallback): a sign-in
// service stand-in; the real SDK can't be had here. The stand-in's authorization always succeeds.
package com.parse.twitter;

public interface AsyncCallback {
    void onSuccess(Object result);
}
