package com.ixdevex.moreappslib.views;

import android.app.Application;
import android.text.TextUtils;

import com.a.b.a.k;
import com.a.b.l;
import com.a.b.m;

/**
 * Holds one queue that is created on first use and shared by all callers.
 */
public class VolleyManager {

    // Default tag for requests queued without one
    public static final String TAG = "a";
    private static Application application;

    private static m requestQueue;

    public static m getRequestQueue() {
        // The queue is built from the stored Application, so setApplication must run before the
        // first request.
        if (requestQueue == null) {
            requestQueue = k.a(application);
        }
        return requestQueue;
    }

    public static void setApplication(Application application) {
        VolleyManager.application = application;
    }

    public static <T> void addToRequestQueue(l<T> req, String tag) {
        // A null or empty tag falls back to TAG.
        req.a(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().a(req);

    }

}
