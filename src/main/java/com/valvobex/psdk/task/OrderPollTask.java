/*
 * Posts an order number with the user's token to a pay-status or pay-notify path, retrying until
 * the server reports success or the attempt count runs out. check and notify store the retry
 * settings in fields, build the parameter map and hand it to doPost. doInBackground then reads
 * those fields, encrypts the parameters into a single content value and calls httpConnect for each
 * attempt. httpConnect posts the JSON body, takes the response's content field and decrypts it.
 * The two fields are shared with the background run, so they must be set before doPost starts it.
 */
package com.valvobex.psdk.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.plugin.IApplication;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.utils.RsaUtil;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class OrderPollTask extends HttpTask {
    /**
     * Total number of attempts doInBackground makes; the loop is a do-while, so 0 and 1 both give
     * a single attempt.
     */
    private int frequency = 0;
    /**
     * Seconds to sleep after an attempt that does not succeed; 0 or less skips sleeping. Example:
     * frequency 3 and interval 2 give at most three posts, with a two-second pause after each one
     * that fails.
     */
    private int interval = 0;

    public OrderPollTask(Context context) {
        super(context);
    }

    /**
     * Queries the payment status of orderNo; frequency and interval are passed on every call
     * because they replace the values left by any earlier call on this instance.
     */
    public void check(String orderNo, HttpListener httpListener, int frequency, int interval) {
        this.frequency = frequency;
        this.interval = interval;
        Map<String, Object> params = new ArrayMap<>();
        params.put("ftoken", SSPUser.getInstance().getFToken());
        params.put("orderNo", orderNo);
        doPost(IApplication.URL_PAY_STATUS, params, httpListener);
    }

    /**
     * Same flow as check, but posts to the notify path and adds channelInfo to the parameters.
     */
    public void notify(String orderNo, String channelInfo, HttpListener httpListener, int frequency, int interval) {
        this.frequency = frequency;
        this.interval = interval;
        Map<String, Object> params = new ArrayMap<>();
        params.put("ftoken", SSPUser.getInstance().getFToken());
        params.put("orderNo", orderNo);
        params.put("channelInfo", channelInfo);
        doPost(IApplication.URL_PAY_NOTIFY, params, httpListener);
    }

    @Override
    protected String doInBackground(String... params) {
        // The DOMAIN entry from the device info replaces the default prefix only when it is
        // present and non-empty; params[0] is appended to the prefix as the path.
        ArrayMap<String, String> devInfo = PluginFactory.getInstance().getDevInfo();
        String servicePrefix;
        if (devInfo.containsKey("DOMAIN") && !TextUtils.isEmpty(devInfo.get("DOMAIN"))) {
            servicePrefix = devInfo.get("DOMAIN");
        } else {
            servicePrefix = "http://api.example";
        }
        SDKLogger.d(TAG, "Http post URL: " + servicePrefix + params[0]);
        // Encrypted once before the loop, so every retry posts the same body; mParams is replaced
        // by a single content entry, which is what httpConnect serializes.
        String encryptParam = RsaUtil.rsaEncrypt(map2json(mParams));
        mParams.clear();
        mParams.put("content", encryptParam);
        String result = null;
        int count = 0;
        do {
            SDKLogger.d(TAG, "Http request count: " + count);
            try {
                result = httpConnect(servicePrefix + params[0]);
                // A result counts as success only if it parses as JSON and its status field equals
                // the OK value; a null result, another status or a parse error falls through to
                // the next attempt.
                if (null != result && new JSONObject(result).getInt(RESPONSE_STATUS) == RESPONSE_STATUS_OK) {
                    return result;
                }
            } catch (Exception e) {
                SDKLogger.d(TAG, "Http Exception: " + e.getLocalizedMessage());
            }
            if (interval > 0) {
                try {
                    Thread.sleep(interval * 1000);
                } catch (InterruptedException e) {
                }
            }
            count++;
        } while (count < frequency);
        // After the last attempt the latest result is returned even when it is null or has a
        // non-OK status.
        return result;
    }

    /**
     * Sends mParams as a JSON body with 10-second connect and read timeouts, and returns the
     * decrypted content string of a 200 response.
     */
    private String httpConnect(String postUrl) throws Exception {
        URL url = new URL(postUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Disconnects on every path, as HttpTask does.
        try {
            conn.setRequestMethod(METHOD_POST);
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8));
            writer.write(new JSONObject(mParams).toString());
            writer.flush();
            writer.close();
            conn.connect();
            int responseCode = conn.getResponseCode();
            SDKLogger.d(TAG, "Http response: Code=" + responseCode);
            // A non-200 status returns null.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            byte[] buffer = new byte[65536];
            int length;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                while ((length = is.read(buffer)) != -1) {
                    // The bytes are decoded as UTF-8 once all are read, so no character is split.
                    body.write(buffer, 0, length);
                }
            } finally {
                is.close();
            }
            // The body must be a JSON object with a content string; a missing field throws, which
            // doInBackground logs and treats as a failed attempt.
            JSONObject respObj = new JSONObject(body.toString("UTF-8"));
            String result = respObj.getString("content");
            result = RsaUtil.rsaDecrypt(result);
            SDKLogger.d(TAG, "Http response: Body=" + result);
            return result;
        } finally {
            conn.disconnect();
        }
    }
}
