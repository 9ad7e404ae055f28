/*
 * Sends requests to an SDK backend and RSA-encrypts the payload with RsaUtil. The host comes from
 * the plugin's device info or a default. doPost adds game, channel and device fields to the map.
 * doInBackground then sends it as {"content": encrypted JSON} and, unless mWhat is 2, RSA-decrypts
 * the reply's "content" field. onPostExecute parses the code/data/msg JSON and dispatches to the
 * HttpListener. An optional dialog is shown around the call.
 */
package com.valvobex.utils.http;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.RsaUtil;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;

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

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Void, String> {
	protected static final String TAG = HttpTask.class.getSimpleName();

	/**
	 * Caller URLs are appended to this host, so callers pass paths, not full URLs.
	 */
	protected static final String HTTP_DOMAIN_DEFAULT = "http://rhs.gamesdk.example";

	protected static final String	METHOD_POST = "POST";
	private static final String	METHOD_GET = "GET";
	protected static final String	RESPONSE_STATUS = "code";
	protected static final int 		RESPONSE_STATUS_OK = 0;
	private static final String	RESPONSE_DATA = "data";
	private static final String RESPONSE_MSG = "msg";

	private Dialog mDialog;

	/**
	 * Kept as a field so onCancelled can disconnect a request still in progress.
	 */
	private HttpURLConnection mConn;

	@SuppressLint("StaticFieldLeak")
	private Context mContext;
	private HttpListener mListener;
	/**
	 * Defaults to 0. Values 1 and 2 swap the host label, and 2 also returns the reply body without
	 * decryption.
	 */
	private int mWhat;
	public HttpTask(Context context) {
		mContext = context;
	}
	public void doPost(String url, Map<String, Object> params, HttpListener listener) {
		doPost(url, params, listener, 0, null);
	}
	/**
	 * The caller's map is used directly: fields are added here and doInBackground later clears it.
	 * It must therefore be mutable, and a null map is replaced by an ArrayMap.
	 */
	public void doPost(String url, Map<String, Object> params, HttpListener listener, int what, Dialog dialog) {
		mListener = listener;
		mWhat = what;
		mDialog = dialog;

		mParams = params;
		if (mParams == null) {
			mParams = new ArrayMap<>();
		}

		mParams.put("gameId", SSPSDK.getInstance().getGameID());
		mParams.put("sdkTypeId", SSPSDK.getInstance().getSDKType());
		mParams.put("subChannelId", SSPSDK.getInstance().getChannelID());
		String imei = SDKUtils.getIMEI(mContext);
		// The OAID stands in when no IMEI is available, and the same value fills both "idfa" and
		// "deviceId".
		if (TextUtils.isEmpty(imei)) imei = SSPSDK.getInstance().getOAID();
		mParams.put("idfa", imei);
		mParams.put("androidId", SDKUtils.getAndroidID(mContext));
		// The pseudo ID is used only when both IMEI and OAID are empty.
		mParams.put("deviceId", TextUtils.isEmpty(imei) ? SDKUtils.getPseudoID(mContext) : imei);
		mParams.put("macAddress", SDKUtils.getMacAddress(mContext));
		mParams.put("model", SDKUtils.getModel());
		mParams.put("release", "AND" + SDKUtils.getRelease());
		mParams.put("version", "4.0.4");
		// Keeps the caller's "extra" if present, otherwise sends an empty string, so the key is
		// always present.
		mParams.put("extra", mParams.containsKey("extra") ? mParams.get("extra") : "");

		// Passes [0] the path and [1] the method; doInBackground prepends the host.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, METHOD_POST);
	}
	public void doGet(String url, Map<String, Object> params, HttpListener listener) {
		mListener = listener;

		// No device fields are added here. The whole form string is RSA-encrypted and sent as a
		// single URI-encoded "content" parameter. mWhat keeps its default of 0, so the reply must
		// be encrypted.
		String query = url + "?content=" + Uri.encode(RsaUtil.rsaEncrypt(map2form(params)));

		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query, METHOD_GET);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A dialog is set only through the five-argument doPost.
		if (mDialog != null) {
			mDialog.show();
		}
	}

	protected Map<String, Object> mParams;
	@Override
	protected String doInBackground(String... params) {
		ArrayMap<String, String> devInfo = PluginFactory.getInstance().getDevInfo();

		// A missing or empty DOMAIN entry falls back to the default host.
		String domain = devInfo.containsKey("DOMAIN") && !TextUtils.isEmpty(devInfo.get("DOMAIN")) ? devInfo.get("DOMAIN") : HTTP_DOMAIN_DEFAULT;
		if (mWhat == 1) domain = domain.replaceFirst("rhs", "zys");


		if (mWhat == 2)
			domain = domain.replaceFirst("rhs", "jssb");
		SDKLogger.d(TAG, "Http " + params[1] + " URL: " + domain + params[0]);

		String response = null;
		try {
			// Host and path are joined without adding a separator.
			mConn = (HttpURLConnection)new URL(domain + params[0]).openConnection();
			mConn.setRequestMethod(params[1]);
			mConn.setReadTimeout(10000);
			mConn.setConnectTimeout(10000);
			mConn.setDoInput(true);
			if (params[1].equals(METHOD_POST)) {
				mConn.setRequestProperty("Content-Type", "application/json");
				mConn.setDoOutput(true);
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(mConn.getOutputStream(), StandardCharsets.UTF_8));
				// Encryption must happen before clear, which removes the fields. The body sent is
				// then {"content": ciphertext}.
				String content = RsaUtil.rsaEncrypt(map2json(mParams));
				mParams.clear();
				mParams.put("content", content);
				writer.write(new JSONObject(mParams).toString());
				writer.flush();
				writer.close();
			}
			mConn.connect();
			SDKLogger.d(TAG, "Http response: Code=" + mConn.getResponseCode());
			// A null result reaches onPostExecute as onFailed(-1, ...) or onCancelled.
			if (mConn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream is = mConn.getInputStream();
			byte[] data = new byte[1024 * 64];
			int size;
			ByteArrayOutputStream resp = new ByteArrayOutputStream();
			while ((size = is.read(data, 0, data.length)) != -1) {
				resp.write(data, 0, size);
			}
			is.close();
			String body = resp.toString("UTF-8");
			// The raw body is still parsed by onPostExecute, so it must be JSON with a "code"
			// field.
			if (mWhat == 2) {
				SDKLogger.d(TAG, "Http response: Body=" + body);
				return body;
			}
			// A missing "content" field throws JSONException, which the catch turns into a null
			// result.
			response = RsaUtil.rsaDecrypt(new JSONObject(body).getString("content"));
			SDKLogger.d(TAG, "Http response: Body=" + response);
		} catch (Exception e) {
			SDKLogger.d(TAG, "Http Exception: " + e.getLocalizedMessage());
			e.printStackTrace();
		} finally {
			if (mConn != null) mConn.disconnect();
		}
		return response;
	}
	
	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		if (mDialog != null) {
			mDialog.dismiss();
		}

		// The dialog is dismissed even when no listener is set.
		if (mListener == null) return;

		if (s != null) {
			try {
				JSONObject obj = new JSONObject(s);
				// Code 0 means success. optJSONObject passes null when "data" is missing or is not
				// an object. A missing "code" throws and leads to onFailed(-1).
				if (obj.getInt(RESPONSE_STATUS) == RESPONSE_STATUS_OK) {
					mListener.onResponse(obj.optJSONObject(RESPONSE_DATA));
				} else {
					mListener.onFailed(obj.getInt(RESPONSE_STATUS), obj.getString(RESPONSE_MSG));
				}
			} catch (JSONException e) {
				SDKLogger.d(TAG, "Http response body wasn't json format!");
				mListener.onFailed(-1, ResourceHelper.getStringById(mContext, "ssc_http_error"));
				e.printStackTrace();
			}
		} else {
			SDKLogger.d(TAG, "Http connect exception or http code wasn't 200!");
			if (isCancelled()) {
				mListener.onCancelled();
			} else {
				mListener.onFailed(-1, ResourceHelper.getStringById(mContext, "ssc_http_error"));
			}
		}

		// Called after every outcome handled above, whether success or failure.
		mListener.onCompleted();
	}

	@Override
	protected void onCancelled() {
		if (mConn != null) mConn.disconnect();

		super.onCancelled();

		if (mListener != null) {
			mListener.onCancelled();
			mListener = null;
		}
	}

	/**
	 * A null map gives an empty string. This method is protected so subclasses can build bodies
	 * the same way.
	 */
	protected static String  map2json(Map<String, Object> params) {
		String json = "";
		if (params == null) {
			return json;
		}
		// 生成相应的json字符串并返回;
		SDKLogger.d(TAG, "Http params: " + params.toString());
		json = new JSONObject(params).toString();		
		return json;
	}

	/**
	 * Only values are URL-encoded, in the map's iteration order. For example {a=1, b=null} becomes
	 * "a=1&b=".
	 */
	private static String  map2form(Map<String, Object> params) {
		String query = "";
		if (params == null) {
			return query;
		}
		SDKLogger.d(TAG, "Http params: " + params.toString());
		for (String key : params.keySet()) {
			String value = "";
			if (params.get(key) != null) {
				try {
					value = URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8");
				} catch (UnsupportedEncodingException ex) {}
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
