/*
 * Default-account plugin that wraps SSCenter. The constructor drops the first registered activity
 * adapter and registers one that forwards configuration changes. It then initialises SSCenter with
 * a listener that turns SSCenter callbacks into GameListener calls. A successful SSCenter login
 * goes to the stored callback's doLoginVerify, which starts server verification in SSPUser.
 */
package com.valvobex.psdk.plugin;

import android.content.res.Configuration;

import com.valvobex.center.SDKListener;
import com.valvobex.center.SSCenter;
import com.valvobex.psdk.GameListener;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.adapter.ActivityAdapter;
import com.valvobex.psdk.adapter.UserAdapter;

import java.util.Arrays;

public class SSCUser extends UserAdapter {
    /**
     * These strings, not the Java method names, are what isSupport checks, for example "switch"
     * and "query".
     */
    private static final String[] supportedMethods = {"login", "switch", "logout", "query", "exit"};
    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.asList(supportedMethods).contains(methodName);
    }

    public SSCUser(final int isSwitch) {
        // Removes index 0 of SSPSDK's activity list, if there is one, before registering its own
        // adapter.
        if (SSPSDK.getInstance().getActivities() != null && SSPSDK.getInstance().getActivities().size() > 0) {
            SSPSDK.getInstance().getActivities().remove(0);
        }

        // 转发 onConfigurationChanged 给 SSCenter
        SSPSDK.getInstance().setActivity(new ActivityAdapter() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                SSCenter.getInstance().onConfigurationChanged();
            }
        });

        // Runs on each construction, so switching from a channel plugin initialises SSCenter
        // again.
        SSCenter.getInstance().init(SSPSDK.getInstance().getContext(),new SDKListener() {
            @Override
            public void onInit(int code, String msg) {
                // 仅母包由此回调初始化结果
                if(isSwitch == 0) {
                    if (code == SDKListener.SUCCESS) {
                        SSPSDK.getInstance().getListener().onInit(GameListener.SUCCESS);
                    } else {
                        SSPSDK.getInstance().getListener().onInit(GameListener.FAIL);
                    }
                }
            }

            @Override
            public void onLogin(int code, String userData) {
                if (code == SDKListener.SUCCESS) {
                    // SSCenter's userData becomes the channelInfo that SSPUser posts for
                    // verification.
                    loginCallBack.doLoginVerify(userData);
                } else {
                    SSPSDK.getInstance().getListener().onLogin(GameListener.FAIL, userData);
                }
            }

            @Override
            public void onLogout(int code, String userData) {
                if (code == SDKListener.SUCCESS) {
                    SSPSDK.getInstance().getListener().onLogout(GameListener.SUCCESS);
                } else {
                    SSPSDK.getInstance().getListener().onLogout(GameListener.FAIL);
                }
            }

            @Override
            public void onRealName(int code) {
                // The code is ignored; the game always receives the current user age.
                SSPSDK.getInstance().getListener().onAntiAddiction(SSCenter.getInstance().getUserAge());
            }

            @Override
            public void onExit() {
                SSPSDK.getInstance().getListener().onExit(GameListener.SUCCESS);
            }
        });
    }

    @Override
    public void login(LoginCallBack callBack) {
        // The callback is stored before SSCenter.login starts, so it exists when onLogin fires.
        super.login(callBack);
        SSCenter.getInstance().login();
    }

    @Override
    public void switchLogin() {
        // Switching only logs out here; the game receives onLogout and must start a new login
        // itself.
        SSCenter.getInstance().logout();
    }

    @Override
    public void logout() {
        SSCenter.getInstance().logout();
    }

    @Override
    public void exit() {
        SSCenter.getInstance().exit();
    }

    @Override
    public void queryAntiAddiction() {
        // Answers at once with SSCenter's current user age.
        SSPSDK.getInstance().getListener().onAntiAddiction(SSCenter.getInstance().getUserAge());
    }
}
