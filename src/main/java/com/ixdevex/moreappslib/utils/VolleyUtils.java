package com.ixdevex.moreappslib.utils;

import android.util.Log;

import com.a.b.a.e;
import com.a.b.a.h;
import com.a.b.i;
import com.a.b.k;
import com.a.b.n;
import com.a.b.s;
import com.ixdevex.moreappslib.listeners.ResponseListener;
import com.ixdevex.moreappslib.views.VolleyManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends a request that expects a JSON array and reports the outcome to a ResponseListener.
 */
public class VolleyUtils {

    public static void sendRequest(JSONArray jsonObject,
                                   String url, int requestMethod, String tag,
                                   final ResponseListener listener){

        h jsObjRequest = new h(requestMethod, url, jsonObject,
                new n.b<JSONArray>() {
                    @Override
                    public void a(JSONArray response) {
                        listener.onSuccess(response);
                    }
                },
                new n.a_2() {
                    @Override
                    public void a(s error) {
                        try {
                            Log.e("VolleyUtils", "" + error.getMessage());

                            // If error.a is null, this line throws, and the outer catch reports
                            // ("Exception", "unknown") instead.
                            String statusCode = String.valueOf(error.a.a);
                            String err = "error";

                            // With no response body, err stays "error".
                            if (error.a.b != null) {
                                try {
                                    // The body is decoded as UTF-8; if decoding fails, err keeps
                                    // "error".
                                    err = new String(error.a.b,"UTF-8");
                                } catch (UnsupportedEncodingException e1) {
                                    // Couldn't properly decode data to string
                                    e1.printStackTrace();
                                }
                            }

                            listener.onError(err, statusCode);
                        }catch (Exception e){
                            listener.onError("Exception", "unknown");
                        }
                    }
                }

        ){

            @Override
            protected n<JSONArray> a(i response) {
                // Decoding and JSON parse failures are returned as a result wrapping k instead of
                // being thrown out of this method.
                try {
                    String jsonString =
                            new String(response.b,
                                    e.a(response.c, "utf-8"));
                    return n.a(new JSONArray(jsonString),
                            e.a(response));
                } catch (UnsupportedEncodingException e) {
                    return n.a(new k(e));
                } catch (JSONException je) {
                    return n.a(new k(je));
                }
            }

            @Override
            public Map<String, String> i() {
                // A new map is built on every call, and both headers declare JSON.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };

        // The queue is called with this tag before the new request is added under the same tag.
        VolleyManager.getRequestQueue().a(tag);
        VolleyManager.addToRequestQueue(jsObjRequest, tag);

    }

}
