/*
 * Holds one lazily created Volley queue for the whole library, built from the Application given to
 * setApplication. It tags each added request so that callers can cancel requests by tag.
 */
package com.ixdevex.moreappslib.views;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class VolleyManager {

    // Default tag for requests queued without one
    public static final String TAG = "a";
    private static Application application;

    private static RequestQueue requestQueue;

    /**
     * setApplication must run before the first call, because the queue is created from that
     * Application on first use and then kept.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(application);
        }
        return requestQueue;
    }

    public static void setApplication(Application application) {
        VolleyManager.application = application;
    }

    public static <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);

    }

}
