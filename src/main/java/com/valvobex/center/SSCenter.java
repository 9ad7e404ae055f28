/*
 * Singleton entry point for the SDK lifecycle. init stores the activity and listener, opens
 * DBHelper and starts UserAction's HTTP initialisation; a response saves service settings and area
 * codes to shared preferences, sets status to Initialized and reports SUCCESS through onInit.
 * login, logout and getUserAge check the Status enum by ordinal, so its declaration order Default
 * < Initialized < Logined < Logouted decides which calls pass. init must run before the other
 * methods, because mActivity and mListener are only set there. exit tears down the controllers
 * after the user confirms and clears the singleton, so the next getInstance builds a fresh
 * instance in Default.
 */
package com.valvobex.center;

import android.app.Activity;
import android.util.ArrayMap;
import android.view.View;

import com.valvobex.center.controller.DBHelper;
import com.valvobex.center.controller.Floating;
import com.valvobex.center.controller.LoginController;
import com.valvobex.center.controller.UserAction;
import com.valvobex.center.widget.NormalDialog;
import com.valvobex.center.widget.RealNameDialog;
import com.valvobex.center.widget.SSToast;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.http.HttpListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSCenter {


    private Activity mActivity;

    private static SSCenter mCenter;

    private Status status = Status.Default;

    /**
     * Guards compare ordinals, so reordering these constants changes which calls are allowed;
     * Logouted has the highest ordinal and passes both the login and the logout checks.
     */
    public enum Status {
        Default,
        Initialized,
        Logined,
        Logouted;
    }

    private SDKListener mListener;
    /**
     * Whole seconds since the epoch of the last accepted login; it starts at 0, so the first call
     * is never throttled.
     */
    private long lastLoginCallSeconds;


    public static synchronized SSCenter getInstance() {
        if (null == mCenter) {
            mCenter = new SSCenter();
        }
        return mCenter;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public SDKListener getListener() {
        return mListener;
    }

    public void init(Activity activity, final SDKListener listener) {
        mActivity = activity;
        mListener = listener;
        DBHelper.getInstance().init(mActivity);
        UserAction.init(activity, new HttpListener() {
            @Override
            public void onResponse(JSONObject response) {
                //save the customer service settings and area codes
                Map<String, String> embedParam = new ArrayMap<>();
                // optString yields an empty string for an absent key, so every setting is saved
                // even when the server omits it.
                embedParam.put("customerQQ", response.optString("customerQQ"));
                embedParam.put("customerTEL", response.optString("customerTEL"));
                embedParam.put("wxOfficeNo", response.optString("wxOfficeNo"));
                embedParam.put("aliPhoneAuthKey", response.optString("aliPhoneAuthKey"));
                JSONArray array = response.optJSONArray("areaCode");
                // A missing areaCode array is stored as an empty string rather than skipped, so
                // the "areas" entry always exists after a successful init.
                String area = (array == null) ? "" : array.toString();
                embedParam.put("areas", area);
                SDKUtils.saveSP(mActivity, embedParam);
                //the callback parameter of onInit success
                status = Status.Initialized;
                mListener.onInit(SDKListener.SUCCESS, "init success!");
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                // Status stays unchanged on failure, so login keeps answering "not init success!"
                // until a later init succeeds.
                SSToast.showToast(mActivity, errorMsg, false, true);
                //the callback parameter of onInit fail
                mListener.onInit(SDKListener.FAIL, errorMsg);
            }
        });


    }

    public void login() {
        if (status.ordinal() < Status.Initialized.ordinal()) {
            //init fail login fail
            mListener.onLogin(SDKListener.FAIL, "not init success!");
            return;
        }
        // Seconds are truncated before comparing: a last call at 100.999 s is stored as 100, and a
        // new call at 103.0 s gives 3 and passes, only about 2 s later; a call at 102.5 s gives 2
        // and is rejected.
        if (System.currentTimeMillis() / 1000 - lastLoginCallSeconds < 3) {
            //frequently call login
            mListener.onLogin(SDKListener.FAIL, "frequently call login!");
            return;
        }
        // Re-login while already logged in removes the current floating window first.
        if (status.ordinal() == Status.Logined.ordinal()) {
            Floating.getInstance().destroyFloat();
        }
        // The timestamp is recorded only after every check passes, so rejected calls do not
        // restart the 3-second window.
        lastLoginCallSeconds = System.currentTimeMillis() / 1000;
        LoginController.getInstance().login(mActivity);
    }

    public int getUserAge() {
        // Returns 0 for any state other than Logined, including after logout.
        if (status.ordinal() != Status.Logined.ordinal()) {
            return 0;
        }
        return LoginController.getInstance().getCurrUser().getAge();
    }

    /**
     * Shows a confirmation dialog; its right button opens RealNameDialog, whose own click handler
     * does nothing.
     */
    public void realName() {
        new NormalDialog(mActivity, ResourceHelper.getStringById(mActivity, "ssc_pay_tip1"),
                ResourceHelper.getStringById(mActivity, "ssc_left_no"),
                null,
                ResourceHelper.getStringById(mActivity, "ssc_right_ok"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new RealNameDialog(mActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
                    }
                }).show();
    }

    public void onConfigurationChanged() {
        Floating.getInstance().onConfigurationChanged();
    }


    public void logout() {
        if (status.ordinal() < Status.Logined.ordinal())
            return;
        LoginController.getInstance().destroy();
        Floating.getInstance().destroyFloat();
        status = Status.Logouted;
        mListener.onLogout(SDKListener.SUCCESS, "logout success!");
    }

    public void exit() {
        new NormalDialog(mActivity, ResourceHelper.getStringById(mActivity, "ssc_exit_tips"),
                ResourceHelper.getStringById(mActivity, "ssc_exit_no"),
                null,
                ResourceHelper.getStringById(mActivity, "ssc_exit_yes"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Teardown runs before onExit so the listener sees the SDK already
                        // released; nulling mCenter afterwards makes getInstance create a new
                        // instance with status Default.
                        LoginController.getInstance().destroy();
                        Floating.getInstance().destroyFloat();
                        DBHelper.getInstance().destroy();

                        mListener.onExit();
                        mListener = null;
                        mCenter = null;
                    }
                }).show();
    }


}
