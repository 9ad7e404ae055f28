/*
 * Receives SDK results and turns them into JavaScript calls on the game page through
 * MyWebViewHelp. A successful login is not reported at once: the token is stored, an
 * anti-addiction query starts, and onAntiAddiction later sends the age result together with that
 * token to the page's login-success handler. Logout and exit both first send extra data 5 to the
 * page, and exit then kills the process.
 */
package com.yx.sanhai.utils;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

import com.valvobex.psdk.GameListener;
import com.yx.sanhai.webview.MyWebViewHelp;

public class MyGameListener implements GameListener {
    /**
     * Used to post the login-failure and anti-addiction calls onto the UI thread.
     */
    private Activity mActivity;

    public MyGameListener(Activity act) {
        mActivity = act;
    }

    /**
     * Empty until a successful login; onAntiAddiction sends whatever value is stored at the moment
     * it runs.
     */
    private String mToken = "";

    @Override
    public void onInit(int state) {
        if (state == SUCCESS) {
            Log.d("onInit","初始化成功！");
        } else {
            Log.d("onInit","初始化失败！");
        }
    }

    @Override
    public void onLogin(int state, String data) {
        if (state == SUCCESS) {
            Log.d("onLogin","登录成功：" + " = " + data);
            mToken = data;

            SongShuSDKHelp.getInstance().queryAntiAddiction();

        } else {
            Log.d("onLogin","登陆失败：" + " = " + data);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyWebViewHelp.getInstance().callJs("yx.sdkLayer.getSdkCom().onLoginFailResp","获取Token失败");
                }
            });
        }
    }

    @Override
    public void onPay(int state, String orderId) {
        if (state == SUCCESS) {
            Log.d("onPay","购买成功：" + "orderId = " + orderId);
            MyWebViewHelp.getInstance().callJs("yx.sdkLayer.getSdkCom().onPaySuccResp");
        } else {
            Log.d("onPay","购买失败：" + "orderId = " + orderId);
        }
    }

    @Override
    public void onLogout(int state) {
        if (state == SUCCESS) {
            Log.d("onLogout","登出成功！");
            MyWebViewHelp.getInstance().callJs("yx.sdkLayer.sendExtraData", "5");
            MyWebViewHelp.getInstance().callJs("yx.sdkLayer.logout");
        }
    }

    @Override
    public void onExit(int state) {
        if (state == SUCCESS) {
            Log.d("onExit","退出游戏！");
            MyWebViewHelp.getInstance().callJs("yx.sdkLayer.sendExtraData", "5");
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onAntiAddiction(int result) {
        Log.d("onAntiAddiction","当前用户真实年龄: " +  result);
        final String ageText = String.valueOf(result);
        // Copying into final locals lets the posted Runnable use the token as it was when the
        // result arrived, even if a later login changes mToken before the Runnable runs.
        final String token = mToken;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyWebViewHelp.getInstance().callJs("yx.sdkLayer.getSdkCom().onLoginSuccResp",ageText,token);
            }
        });
    }

    @Override
    public void onRealName(int result) {

    }

}
