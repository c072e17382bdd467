/*
 * Sends one HTTP request whose body and response are JSON arrays and reports the outcome through a
 * ResponseListener. sendRequest builds a Volley JsonArrayRequest with its own response parsing and
 * JSON headers. It cancels anything still queued under the same tag and adds the request through
 * VolleyManager's shared queue. A parsed array goes to onSuccess. A network or parse failure goes
 * to onError with a body text and a status code, both as strings.
 */
package com.ixdevex.moreappslib.utils;

import android.util.Log;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdevex.moreappslib.listeners.ResponseListener;
import com.ixdevex.moreappslib.views.VolleyManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class VolleyUtils {

    public static void sendRequest(JSONArray jsonRequest,
                                   String url, int requestMethod, String tag,
                                   final ResponseListener listener){

        JsonArrayRequest request = new JsonArrayRequest(requestMethod, url, jsonRequest,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        listener.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // The "" prefix turns a null message into the text "null" rather than
                            // passing null to the log call.
                            Log.e("VolleyUtils", "" + error.getMessage());

                            // If error.networkResponse is null, this line throws, and the outer catch reports
                            // ("Exception", "unknown") instead.
                            String statusCode = String.valueOf(error.networkResponse.statusCode);
                            // Fallback text for a failed response with no body bytes. For example,
                            // a 404 whose body is Not found reaches the listener as ("Not found",
                            // "404"), while a 500 with no body gives ("error", "500").
                            String err = "error";

                            if (error.networkResponse.data != null) {
                                try {
                                    err = new String(error.networkResponse.data,"UTF-8");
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
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                // Decoding and JSON parse failures are returned as a result wrapping ParseError instead of
                // being thrown out of this method.
                try {
                    // The charset comes from the response's Content-Type header, with utf-8 used
                    // when the header names none.
                    String jsonString =
                            new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    // The parsed array is returned together with the cache entry Volley builds
                    // from the response headers.
                    return Response.success(new JSONArray(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                // Every request built here asks for JSON and declares its body as JSON, whatever
                // the request method.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                return headers;
            }

        };

        // Requests still pending under this tag are cancelled before the new one is added under it.
        VolleyManager.getRequestQueue().cancelAll(tag);
        VolleyManager.addToRequestQueue(request, tag);

    }

}
