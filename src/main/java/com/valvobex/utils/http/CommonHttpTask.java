/*
 * Runs one HTTP GET or POST on AsyncTask's thread pool and hands the response body to a listener
 * on the main thread. httpGet and httpPost store the listener and pass the method, URL and, for
 * POST, the body and content type as positional parameters to doInBackground. Any exception or a
 * status other than 200 yields null, which onPostExecute turns into onFail. Two static helpers
 * build a JSON or form-encoded body from a map.
 */
package com.valvobex.utils.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvobex.utils.SDKLogger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class CommonHttpTask extends AsyncTask<String, Void, String> {

    private static final String TAG = CommonHttpTask.class.getSimpleName();

    private static final String	METHOD_POST = "POST";
    private static final String	METHOD_GET = "GET";

    /**
     * Set just before execution and read in onPostExecute; if it is null, the result is dropped.
     */
    private CommonHttpListener listener;

    public void httpPost(String url, String body, String contentType, CommonHttpListener listener) {
        this.listener = listener;
        // doInBackground reads parameters by position: [0] method, [1] URL, [2] body, [3] content
        // type. An AsyncTask runs only once, so each request needs a new instance.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, METHOD_POST, url, body, contentType);
    }

    public void httpGet(String url, CommonHttpListener listener) {
        this.listener = listener;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, METHOD_GET, url);
    }

    @Override
    protected String doInBackground(String... params) {
        SDKLogger.d(TAG, "Http " + params[0] + " URL: " + params[1]);
        String response = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)new URL(params[1]).openConnection();
            conn.setRequestMethod(params[0]);
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            if (params[0].equals(METHOD_POST)) {
                // A null or empty content type leaves the header unset and lets the connection
                // pick its default.
                if (!TextUtils.isEmpty(params[3]))
                    conn.setRequestProperty("Content-Type", params[3]);
                conn.setDoOutput(true);
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8));
                // A null body makes write throw; the catch below turns that into a null result and
                // so into onFail.
                writer.write(params[2]);
                writer.flush();
                writer.close();
            }
            conn.connect();
            SDKLogger.d(TAG, "Http response: Code=" + conn.getResponseCode());
            // Only 200 counts as success, so other 2xx codes such as 201 or 204 also end in
            // onFail.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream is = conn.getInputStream();
            byte[] data = new byte[1024 * 64];
            int size;
            ByteArrayOutputStream resp = new ByteArrayOutputStream();
            // Reads 64 KiB chunks until end of stream, so the whole body is held in memory before
            // decoding as UTF-8.
            while ((size = is.read(data, 0, data.length)) != -1) {
                resp.write(data, 0, size);
            }
            is.close();
            response = resp.toString("UTF-8");
            SDKLogger.d(TAG, "Http response: Body=" + response);
        } catch (Exception e) {
            SDKLogger.d(TAG, "Http Exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            // Runs after the early return at the status check as well, so the connection is always
            // released.
            if (conn != null) conn.disconnect();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the main thread, so listener callbacks may touch UI.
        if (listener != null) {
            if (s == null) {
                listener.onFail();
            } else {
                listener.onSuccess(s);
            }
        }
    }

    public interface CommonHttpListener {
        void onSuccess(String result);
        void onFail();
    }

    /**
     * A null map gives an empty string, not "{}"; other values are serialized by JSONObject as
     * they are.
     */
    public static String  map2json(Map<String, Object> params) {
        String json = "";
        if (params == null) {
            return json;
        }
        SDKLogger.d(TAG, "map2json params: " + params.toString());
        json = new JSONObject(params).toString();
        return json;
    }

    /**
     * Only values are URL-encoded, not keys, and pairs follow the map's iteration order. For
     * example {a=1, b=null} becomes "a=1&b=". If encoding fails, the value is left empty.
     */
    public static String  map2form(Map<String, Object> params) {
        String query = "";
        if (params == null) {
            return query;
        }
        SDKLogger.d(TAG, "map2form params: " + params.toString());

        for (String key : params.keySet()) {
            String value = "";
            if (params.get(key) != null) {
                try {
                    value = URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8");
                } catch (UnsupportedEncodingException e) {}
            }
            query += key + "=" + value + "&";
        }
        // strip the trailing separator, if any pair was added
        if (query.lastIndexOf("&") >= 0) {
            query = query.substring(0, query.lastIndexOf("&"));
        }
        return query;
    }
}
