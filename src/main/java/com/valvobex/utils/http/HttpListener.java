/*
 * Callback base for HttpTask; every method is an empty default, so subclasses override only the
 * outcomes they need.
 */
package com.valvobex.utils.http;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpListener {

    public void onResponse(JSONObject object) throws JSONException {}

    public void onFailed(int errorCode, String errorMsg) {}

    public void onCompleted() {}

    public void onCancelled() {}
}
