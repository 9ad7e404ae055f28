/*
 * Runs one-key phone-number login through the gatewayauth SDK as a first try, falling back to
 * MainLoginDialog. initForAliAuth must succeed before loginByOneKey, because it builds the shared
 * helper whose token callbacks drive the rest. loginByOneKey shows a loading dialog with a
 * 5-second fallback timer, styles the auth page and asks for a token. The callbacks then hide the
 * loading dialog, send a successful token to the server and pass the reply to
 * LoginController.loginSuccess. Any other failure shows an error toast or the main login dialog,
 * depending on whether the auth page was shown.
 */
package com.valvobex.center.controller;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.valvobex.center.widget.BaseDialog;
import com.valvobex.center.widget.MainLoginDialog;
import com.valvobex.center.widget.SSToast;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.http.HttpListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginController {
    private static final String TAG = "ThirdLoginController";
    /**
     * The login type sent with the token to the server's third-party login.
     */
    private static final int TYPE_THIRD_ALI = 1;

    /**
     * Static state shared by every call: init replaces the helper, and the loading dialog is built
     * again when the activity it was built with is no longer the caller.
     */
    private static PhoneNumberAuthHelper mAlicomAuthHelper;
    /**
     * Holds the result of the last environment check, which initForAliAuth also returns.
     */
    private static boolean checkRet;
    private static BaseDialog loadingDialog;
    private static CountDownTimer timer;
    /**
     * Tells onTokenFailed whether the auth page had already been shown. If so, a failure gives a
     * toast; if not, it opens the main login dialog.
     */
    private static boolean isShowedAuthPage;

    /**
     * 阿里一键登录初始化
     *
     * @param activity 主Activity
     * @return 初始化结果
     */
    public static boolean initForAliAuth(final Activity activity) {
        // An empty or missing key makes one-key login unavailable, and the caller falls back to
        // the main login dialog.
        String authKey = SDKUtils.getSP(activity, "aliPhoneAuthKey", "");
        if (TextUtils.isEmpty(authKey)) {
            return false;
        }
        // Token callbacks post their work to the activity's UI thread before touching dialogs or
        // toasts. A reply that fastjson cannot parse leaves tokenRet null, and onTokenSuccess then
        // does nothing.
        mAlicomAuthHelper = PhoneNumberAuthHelper.getInstance(activity, new TokenResultListener() {
            @Override
            public void onTokenSuccess(final String s) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SDKLogger.d(TAG, "onTokenSuccess");
                        TokenRet tokenRet = null;
                        try {
                            tokenRet = JSON.parseObject(s, TokenRet.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Code 600001 only marks the auth page as shown. Hiding the loading dialog
                        // also cancels the fallback timer, so it will not open the main login
                        // dialog over the page.
                        if (tokenRet != null && "600001".equals(tokenRet.getCode())) {
                            isShowedAuthPage = true;
                            hideLoadingDialog();
                        } else if (tokenRet != null && "600000".equals(tokenRet.getCode())) {
                            UserAction.thirdLogin(activity, TYPE_THIRD_ALI, tokenRet.getToken(), new HttpListener() {
                                @Override
                                public void onResponse(JSONObject data) throws JSONException {
                                    // The auth page closes only after the server accepts the
                                    // token. The flag is reset before loginSuccess starts its
                                    // dialog chain.
                                    mAlicomAuthHelper.hideLoginLoading();
                                    mAlicomAuthHelper.quitLoginPage();
                                    isShowedAuthPage = false;
                                    LoginController.getInstance().loginSuccess(activity, data);
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    // On a server error the auth page stays open, so the user can
                                    // retry or switch to another way.
                                    mAlicomAuthHelper.hideLoginLoading();
                                    SSToast.showToast(activity, msg, false, true);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onTokenFailed(final String s) {
                SDKLogger.d(TAG, "onTokenFailed:" + s);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure clears both loading indicators and the fallback timer
                        // first.
                        hideLoadingDialog();
                        mAlicomAuthHelper.hideLoginLoading();
                        try {
                            TokenRet tokenRet = JSON.parseObject(s, TokenRet.class);
                            // Code 700000 ends silently with no toast or dialog. A parse error
                            // falls through to the normal failure handling.
                            if (tokenRet != null && "700000".equals(tokenRet.getCode())) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isShowedAuthPage) {
                            SSToast.showToast(activity, ResourceHelper.getStringById(activity, "ssc_onekey_err2"), true, true);
                        } else {
                            new MainLoginDialog(activity, false, false).show();
                        }
                    }
                });
            }
        });
        // The SS_DEBUG meta-data turns SDK logging on only when it parses as true. Any other
        // non-empty value turns it off.
        if (!TextUtils.isEmpty(SDKUtils.getMetaData(activity, "SS_DEBUG"))) {
            mAlicomAuthHelper.setLoggerEnable(Boolean.parseBoolean(SDKUtils.getMetaData(activity, "SS_DEBUG")));
        }
        mAlicomAuthHelper.setAuthSDKInfo(authKey);
        // The key must be set before this check.
        checkRet = mAlicomAuthHelper.checkEnvAvailable();

        return checkRet;
    }

    /**
     * 阿里一键登录方式登录
     *
     * @param activity 主Activity
     */
    public static void loginByOneKey(Activity activity) {
        // Each attempt starts before its auth page, so its early failures open the login dialog.
        isShowedAuthPage = false;
        // The loading dialog and its timer start first, so a slow or stuck token request still
        // ends in the main login dialog after 5 seconds.
        showLoadingDialog(activity);
        configLoginTokenLandDialog(activity);
        // Uses the helper built by initForAliAuth, with a 5000 ms timeout to match the loading
        // timer.
        mAlicomAuthHelper.getLoginToken(activity, 5000);
    }

    /**
     * 自定义授权界面UI
     *
     * @param activity 主Activity
     */
    private static void configLoginTokenLandDialog(final Activity activity) {
        // Clears the previous custom layout first, so repeated logins do not stack a second one on
        // the auth page.
        mAlicomAuthHelper.removeAuthRegisterXmlConfig();
        mAlicomAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResourceHelper.getIdByName(activity, "layout", "ssc_other_login"), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // Choosing another way closes the auth page and opens the main login
                        // dialog in its place.
                        findViewById(ResourceHelper.getIdByName(activity, "id", "tv_other_login")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlicomAuthHelper.quitLoginPage();
                                new MainLoginDialog(activity, false, false).show();
                            }
                        });
                        ((RelativeLayout.LayoutParams) findViewById(ResourceHelper.getIdByName(activity, "id", "container_icon")).getLayoutParams()).topMargin = SDKUtils.dip2px(getContext(), 145);
                    }
                }).build());
        // Shows the auth page as a centred 326 by 250 window with the standard navigation, logo,
        // slogan and checkbox hidden, and links the user agreement in the protocol line.
        mAlicomAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setPageBackgroundPath("ssc_bg_dialog")
                .setDialogWidth(326)
                .setDialogHeight(250)
                .setDialogBottom(false)
                .setAuthPageActIn("ssc_in_activity", "ssc_out_activity")
                .setAuthPageActOut("ssc_in_activity", "ssc_out_activity")
                .setNavHidden(true)
                .setCheckboxHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setSwitchAccHidden(true)
                .setNumberLayoutGravity(Gravity.CENTER_VERTICAL)
                .setNumFieldOffsetY(10)
                .setNumberSize(20)
                .setLogBtnBackgroundPath("ssc_sel_pos_btn")
                .setLogBtnLayoutGravity(Gravity.CENTER_VERTICAL)
                .setLogBtnOffsetY(60)
                .setLogBtnWidth(280)
                .setLogBtnHeight(36)
                .setLogBtnTextColor(Color.parseColor("#282828"))
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .setPrivacyOffsetY_B(20)
                .setAppPrivacyOne("《" + ResourceHelper.getStringById(activity, "ssc_protocol_title") + "》", "http://agreement.example/userAgreement")
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#282828"))
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .create());
    }

    private static void showLoadingDialog(final Activity context) {
        // The dialog is rebuilt when the activity changes, so it is never shown on an activity
        // other than the caller.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != context) {
            loadingDialog = new BaseDialog(context, false);
            loadingDialog.setOwnerActivity(context);
        }
        loadingDialog.show();
        // A new 5-second timer each time. onTick does nothing, and onFinish opens the main login
        // dialog unless hideLoadingDialog cancels it first.
        timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                hideLoadingDialog();
                new MainLoginDialog(context, false, false).show();
            }
        };
        timer.start();
    }

    /**
     * Also works when nothing was shown. It cancels the fallback timer as well, so every caller
     * that ends loading also stops the 5-second fallback.
     */
    private static void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (timer != null) {
            timer.cancel();
        }
    }
}
