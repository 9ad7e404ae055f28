/* Stand-in for the one-key phone login SDK (sign-in stand-in, no carrier or network): the auth page.
 * The environment is available once a non-empty key is set. getLoginToken shows a Dialog holding the
 * registered layout and a "本机号码一键登录" button (the app's id authsdk_login_view), and reports
 * {"code":"600001"} when shown, {"code":"600000","token":<this device's token>} on a button click
 * (the token stands for the device's phone number: made once, kept in preferences), {"code":"700000"}
 * when the user cancels the page (back), {"code":"600002"} when the page cannot be shown or the timeout
 * has passed first. */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.UUID;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private TokenResultListener listener;
    private String authKey;
    private AuthRegisterXmlConfig xmlConfig;
    private Dialog page;
    private Button loginBtn;

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    /**
     * The flag is ignored and nothing is logged here, unlike the real SDK, where it switches the
     * SDK's own log output on or off.
     */
    public void setLoggerEnable(boolean enable) {}

    public void setAuthSDKInfo(String key) {
        authKey = key;
    }

    public boolean checkEnvAvailable() {
        return !TextUtils.isEmpty(authKey);
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    /**
     * The config is dropped, so none of its styling reaches the page, unlike the real SDK, which
     * builds its auth page from it.
     */
    public void setAuthUIConfig(AuthUIConfig config) {}

    /** Shows the auth page on the main looper, unless the page cannot be shown or timeout ms have passed. */
    public void getLoginToken(final Context context, int timeout) {
        final long deadline = SystemClock.uptimeMillis() + timeout;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!checkEnvAvailable() || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    listener.onTokenFailed("{\"code\":\"600002\",\"msg\":\"auth page failed\"}");
                } else if (SystemClock.uptimeMillis() > deadline) {
                    listener.onTokenFailed("{\"code\":\"600002\",\"msg\":\"timeout\"}");
                } else {
                    showPage((Activity) context);
                    listener.onTokenSuccess("{\"code\":\"600001\",\"msg\":\"auth page shown\"}");
                }
            }
        });
    }

    private void showPage(Activity activity) {
        quitLoginPage();
        FrameLayout root = new FrameLayout(activity);
        page = new Dialog(activity);
        if (xmlConfig != null) {
            View v = LayoutInflater.from(activity).inflate(xmlConfig.layoutId, root, false);
            root.addView(v);
            xmlConfig.delegate.setRootView(v);
            xmlConfig.delegate.onViewCreated(v);
        }
        loginBtn = new Button(activity);
        loginBtn.setId(activity.getResources().getIdentifier("authsdk_login_view", "id", activity.getPackageName()));
        loginBtn.setText("本机号码一键登录");
        final SharedPreferences sp = activity.getSharedPreferences("gatewayauth_stub", Context.MODE_PRIVATE);
        if (!sp.contains("token")) sp.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginBtn.setEnabled(false); // login loading, ended by hideLoginLoading
                listener.onTokenSuccess("{\"code\":\"600000\",\"token\":\"" + sp.getString("token", "") + "\"}");
            }
        });
        root.addView(loginBtn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        page.setContentView(root);
        page.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                page = null;
                listener.onTokenFailed("{\"code\":\"700000\",\"msg\":\"user cancel\"}");
            }
        });
        page.show();
    }

    public void hideLoginLoading() {
        if (loginBtn != null) {
            loginBtn.setEnabled(true);
        }
    }

    public void quitLoginPage() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }
}
