/*
 * Receives a request's parsed JSON array, or its error text and status code.
 */
package com.ixdevex.moreappslib.listeners;

import org.json.JSONArray;

public interface ResponseListener {
   void onSuccess(JSONArray response);
   void onError(String error, String code);
}
