/*
 * Owns one Volley request queue; doRequest adds a request, which Volley then sends and dispatches.
 */
package com.pritelor.Services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
    private RequestQueue mRequestQueue;

    public RequestManager(Context context) {
        // Uses the application context so the queue does not hold on to an Activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public void doRequest(Request request) {
        mRequestQueue.add(request);
    }
}
