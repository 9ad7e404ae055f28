/*
 * Wraps each user-service endpoint in a static helper that builds a parameter map, posts it
 * through a new HttpTask and hands the result to the caller's HttpListener. No state is kept
 * between calls, so each method stands alone. sendVCode takes the areaCode and phone fields that
 * smsLogin, query and bind also take, and those three add a vcode. Most helpers pass a
 * non-cancelable BaseDialog built from the loading layout, while init, thirdLogin and sendVCode
 * pass null.
 */
package com.valvobex.center.controller;

import android.content.Context;
import android.util.ArrayMap;

import com.valvobex.center.widget.BaseDialog;
import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

public class UserAction {

    /**
     * This is the only public constant and the only one that holds a complete URL rather than a
     * path, so other classes can read it directly.
     */
    public final static String URL_USER_PROTOCOL = "http://agreement.example/userAgreement";//用户协议

    private final static String URL_CENTER_INIT = "/user/s/init";

    private final static String URL_CENTER_TOKEN = "/user/s/u/tokenLogin";

    private final static String URL_CENTER_ISREGISTERED = "/user/s/u/isRegistered";
    private final static String URL_CENTER_PLOGIN = "/user/s/u/vcodeLogin";
    private final static String URL_CENTER_LOGIN = "/user/s/u/login";

    private final static String URL_CENTER_TLOGIN = "/user/s/u/thirdTokenLogin";


    private final static String URL_CENTER_VCODE = "/user/s/u/sendVCode";
    private final static String URL_CENTER_BIND = "/user/s/u/bindPhone";
    private final static String URL_CENTER_IDCARD = "/user/s/u/idVerify";

    public static void init(Context context, HttpListener listener) {
        // Posts with no parameters and no dialog. The literal 1 goes to HttpTask unchanged, as it
        // does in every helper in this class.
        new HttpTask(context)
                .doPost(URL_CENTER_INIT,
                        null,
                        listener,
                        1,
                        null);
    }

    public static void token(Context context, String token, HttpListener listener) {
        // Values are stored as Object, so int fields such as areaCode elsewhere are boxed into the
        // same map as the strings.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("token", token);
        // BaseDialog(context,false) loads the ssc_dialog_loading layout and makes the dialog
        // non-cancelable. Whether and when it is shown is left to HttpTask.
        new HttpTask(context)
                .doPost(URL_CENTER_TOKEN,
                        params,
                        listener,
                        1,
                        new BaseDialog(context,false));
    }

    /**
     * Sends exactly the keys smsLogin sends. The two differ only in the path they post to.
     */
    public static void query(Context context, int areaCode, String phone, String vcode, HttpListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("areaCode", areaCode);
        params.put("phone", phone);
        params.put("vcode", vcode);
        new HttpTask(context)
                .doPost(URL_CENTER_ISREGISTERED,
                        params,
                        listener,
                        1,
                        new BaseDialog(context,false));
    }

    /**
     * Posts to the vcode-login path with the same dialog handling as token, so a failed call
     * reaches the listener the same way.
     */
    public static void smsLogin(Context context, int areaCode, String phone, String vcode, HttpListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("areaCode", areaCode);
        params.put("phone", phone);
        params.put("vcode", vcode);
        new HttpTask(context)
                .doPost(URL_CENTER_PLOGIN,
                        params,
                        listener,
                        1,
                        new BaseDialog(context,false));
    }


    /**
     * Credentials go in under the keys uname and password, exactly as passed.
     */
    public static void login(Context context, String uname, String password, HttpListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("uname", uname);
        params.put("password", password);
        new HttpTask(context)
                .doPost(URL_CENTER_LOGIN,
                        params,
                        listener,
                        1,
                        new BaseDialog(context,false));
    }

    /**
     * Unlike token, this passes null for the dialog, so no BaseDialog is created for the request.
     */
    public static void thirdLogin(Context context, int type, String token, HttpListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("type", type);
        params.put("token", token);
        new HttpTask(context)
                .doPost(URL_CENTER_TLOGIN,
                        params,
                        listener,
                        1,
                        null);
    }

    /**
     * The type, areaCode and phone keys match those the other phone-based helpers use, so the same
     * areaCode and phone values belong in both calls.
     */
    public static void sendVCode(Context context, int type, int areaCode, String phone, HttpListener listener){
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("type",type);
        params.put("areaCode",areaCode);
        params.put("phone",phone);
        new HttpTask(context)
                .doPost(URL_CENTER_VCODE,
                        params,
                        listener,
                        1,
                        null);
    }

    /**
     * Combines the token with the phone fields and the received vcode in one request.
     */
    public static void bind(Context context, String token,int areaCode, String phone, String vcode, HttpListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("token", token);
        params.put("areaCode", areaCode);
        params.put("phone", phone);
        params.put("vcode", vcode);
        new HttpTask(context)
                .doPost(URL_CENTER_BIND,
                        params,
                        listener,
                        1,
                        new BaseDialog(context,false));
    }

    /**
     * Sends the token together with realName and idCard under those exact keys.
     */
    public static void idVerify(Context context, String token,String realName, String idCard, HttpListener listener) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("token", token);
        params.put("realName", realName);
        params.put("idCard", idCard);
        new HttpTask(context)
                .doPost(URL_CENTER_IDCARD,
                        params,
                        listener,
                        1,
                        new BaseDialog(context,false));
    }

}
