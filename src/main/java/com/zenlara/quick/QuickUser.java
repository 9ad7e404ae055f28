/*
 * Bridges QuickSDK's account features to the SSPSDK plugin layer. The constructor installs an
 * activity adapter whose onCreate registers the QuickSDK notifiers and starts the Sdk. It then
 * either initialises the Sdk at once or first asks for phone-state and storage permissions and
 * finishes init in the permission callback. Game requests for login, role data, logout and exit go
 * to QuickSDK, and its asynchronous answers return through the notifiers to the SSPSDK listener.
 * Login results first pass through the login callback for verification.
 */
package com.zenlara.quick;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.quicksdk.Extend;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.valvobex.psdk.GameListener;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.adapter.ActivityAdapter;
import com.valvobex.psdk.adapter.UserAdapter;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.plugin.IUser;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.utils.SDKLogger;

import java.util.Arrays;

/**
 * Connects QuickSDK login, role reporting, logout, exit and the activity lifecycle to SSPSDK;
 * listener codes are GameListener.SUCCESS and FAIL.
 */
public class QuickUser extends UserAdapter {

    public QuickUser() {
        // The adapter is registered with SSPSDK; nothing in this class calls its callbacks
        // directly.
        SSPSDK.getInstance().setActivity(new ActivityAdapter() {
            @Override
            public void onCreate() {
                SDKLogger.d("quick","act onCreate");
                // Notifiers are set before Sdk.onCreate and init, so no init or login result can
                // arrive before a handler exists.
                setQuickSDKListener();
                Sdk.getInstance().onCreate(SSPSDK.getInstance().getContext());
                // Init needs both permissions; checking first skips the prompt when they are
                // already granted, for example on a later launch.
                if (ContextCompat.checkSelfPermission(SSPSDK.getInstance().getContext(),
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(SSPSDK.getInstance().getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The app code and key come from the plugin dev info under QuickCode and
                    // QuickKey.
                    Sdk.getInstance().init(SSPSDK.getInstance().getContext(),
                            PluginFactory.getInstance().getDevInfo().get("QuickCode"),
                            PluginFactory.getInstance().getDevInfo().get("QuickKey"));
                } else {
                    // The request is asynchronous, so no init result is reported from this branch;
                    // init happens in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(
                            SSPSDK.getInstance().getContext(),
                            new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0x355);
                }
            }

            // Each remaining lifecycle callback logs and forwards to the same-named Sdk method,
            // mostly passing the SSPSDK context.
            @Override
            public void onStart() {
                SDKLogger.d("quick","act onStart");
                Sdk.getInstance().onStart(SSPSDK.getInstance().getContext());
            }

            @Override
            public void onPause() {
                SDKLogger.d("quick","act onPause");
                Sdk.getInstance().onPause(SSPSDK.getInstance().getContext());
            }

            @Override
            public void onRestart() {
                SDKLogger.d("quick","act onRestart");
                Sdk.getInstance().onRestart(SSPSDK.getInstance().getContext());

            }

            @Override
            public void onResume() {
                SDKLogger.d("quick","act onResume");
                Sdk.getInstance().onResume(SSPSDK.getInstance().getContext());
            }

            @Override
            public void onStop() {
                SDKLogger.d("quick","act onStop");
                Sdk.getInstance().onStop(SSPSDK.getInstance().getContext());
            }

            @Override
            public void onDestroy() {
                SDKLogger.d("quick","act onDestroy");
                Sdk.getInstance().onDestroy(SSPSDK.getInstance().getContext());
            }

            @Override
            public void onNewIntent(Intent intent) {
                SDKLogger.d("quick","act onNewIntent");
                Sdk.getInstance().onNewIntent(intent);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                SDKLogger.d("quick","act onActivityResult");
                Sdk.getInstance().onActivityResult(SSPSDK.getInstance().getContext(), requestCode, resultCode, data);
            }


            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // Every permission result is checked, whatever the request code; if either
                // permission is still denied after the user's answer, init fails. Empty results
                // are a request cancelled before any answer, which leaves init to the next result.
                if (ContextCompat.checkSelfPermission(SSPSDK.getInstance().getContext(),
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(SSPSDK.getInstance().getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Sdk.getInstance().init(SSPSDK.getInstance().getContext(),
                            PluginFactory.getInstance().getDevInfo().get("QuickCode"),
                            PluginFactory.getInstance().getDevInfo().get("QuickKey"));
                } else if (grantResults.length > 0) {
                    SSPSDK.getInstance().getListener().onInit(GameListener.FAIL);
                }
            }
        });

    }

    /**
     * Registers the init, login, logout, switch-account and exit notifiers; each turns a QuickSDK
     * outcome into a GameListener SUCCESS or FAIL callback.
     */
    private void setQuickSDKListener() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                SSPSDK.getInstance().getListener().onInit(GameListener.SUCCESS);
            }

            @Override
            public void onFailed(String code, String msg) {
                SDKLogger.d("quick","init failed: "+code);
                SSPSDK.getInstance().getListener().onInit(GameListener.FAIL);
            }
        });

        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // For example {"uid":"u1", "token":"t1", "channel":9}: uid and token are quoted
                // strings, while the channel type is written unquoted as a number.
                String result = "{\"uid\":\"" + userInfo.getUID() + "\", \"token\":\"" + userInfo.getToken() + "\", \"channel\":" + Extend.getInstance().getChannelType() + "}";
                // Success goes to the inherited loginCallBack for verification rather than
                // straight to the listener.
                loginCallBack.doLoginVerify(result);
            }

            @Override
            public void onCancel() {
                SSPSDK.getInstance().getListener().onLogin(GameListener.FAIL,"login cancel");
            }

            @Override
            public void onFailed(String code, String msg) {
                SDKLogger.d("quick","login failed: "+code);
                // The log and the listener both carry only the code; msg is dropped.
                SSPSDK.getInstance().getListener().onLogin(GameListener.FAIL,"login failed: "+code);
            }
        });
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                SSPSDK.getInstance().getListener().onLogout(GameListener.SUCCESS);
            }

            @Override
            public void onFailed(String code, String msg) {
                SSPSDK.getInstance().getListener().onLogout(GameListener.FAIL);
            }
        });
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // A completed switch is reported as a logout, the same signal as after logout();
                // the new UserInfo is not forwarded.
                SSPSDK.getInstance().getListener().onLogout(GameListener.SUCCESS);
            }

            @Override
            public void onCancel() {
                // Cancel and failure both map to a FAIL logout.
                SSPSDK.getInstance().getListener().onLogout(GameListener.FAIL);
            }

            @Override
            public void onFailed(String code, String msg) {
                SSPSDK.getInstance().getListener().onLogout(GameListener.FAIL);
            }
        });
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                SSPSDK.getInstance().getListener().onExit(GameListener.SUCCESS);
            }

            @Override
            public void onFailed(String code, String msg) {
                SSPSDK.getInstance().getListener().onExit(GameListener.FAIL);
            }
        });
    }

    /**
     * super.login(cb) runs before QuickSDK login starts, so the callback is handled before the
     * login notifier can fire.
     */
    @Override
    public void login(IUser.LoginCallBack cb) {
        super.login(cb);
        com.quicksdk.User.getInstance().login(SSPSDK.getInstance().getContext());
    }

    @Override
    public void submitExtraData(RoleInfo role) {
        // Copies the role fields QuickSDK needs for role reporting, as in QuickPay's role record.
        GameRoleInfo gr = new GameRoleInfo();//游戏角色信息

        gr.setServerID(role.getServerId());//设置角色所在服务器编号
        gr.setServerName(role.getServerName());//设置角色所在服务器名称
        gr.setGameRoleName(role.getRoleName());//设置角色名字
        gr.setGameRoleID(role.getRoleId());//设置角色ID
        gr.setGameBalance(role.getBalance());//设置角色货币值
        gr.setVipLevel(""+role.getVipLevel());//设置角色VIP等级
        gr.setGameUserLevel(""+role.getRoleLevel());//设置角色等级
        gr.setPartyName(role.getPartyName());//设置角色所属工会
        gr.setRoleCreateTime(""+role.getRoleCTime());//设置角色创建时间

        // Fields with no RoleInfo source here get fixed values: "0" for IDs and power, "无" for
        // text.
        gr.setPartyId("0");//设置角色所属工会ID
        gr.setGameRoleGender("无");//设置角色性别
        gr.setGameRolePower("0");//设置角色战力
        gr.setPartyRoleId("0");//设置角色在帮派中的id
        gr.setPartyRoleName("无");//设置角色在帮派中的名称
        gr.setProfessionId("0");//设置角色职业ID
        gr.setProfession("无");//设置角色职业名称
        gr.setFriendlist("无");//设置好友关系列表


        // dataType 1 passes true, and 2 or 3 pass false; any other value sends nothing to
        // QuickSDK.
        if (role.getDataType() == 1) {
            com.quicksdk.User.getInstance().setGameRoleInfo(SSPSDK.getInstance().getContext(), gr, true);
        }
        if (role.getDataType() == 2 || role.getDataType() == 3) {
            com.quicksdk.User.getInstance().setGameRoleInfo(SSPSDK.getInstance().getContext(), gr, false);
        }
    }

    @Override
    public void logout() {
        com.quicksdk.User.getInstance().logout(SSPSDK.getInstance().getContext());

    }

    /**
     * Switching accounts is a plain logout; the result reaches the listener through the logout
     * notifier.
     */
    @Override
    public void switchLogin() {
        logout();
    }

    /**
     * Only "exit" is listed, so isSupportMethod is false for every other name, such as "pay".
     */
    private static final String[] supportedMethods = new String[]{
            "exit"
    };

    /**
     * "exit" is supported only while QuickSDK shows its own exit dialog; otherwise it falls to
     * false.
     */
    @Override
    public boolean isSupportMethod(String method) {
        if ("exit".equals(method)) {
            if (!QuickSDK.getInstance().isShowExitDialog()) {
                return false;
            }
        }
        return Arrays.asList(supportedMethods).contains(method);
    }

    @Override
    public void queryAntiAddiction() {
        // Always reports the fixed value 20 without asking QuickSDK.
        SSPSDK.getInstance().getListener().onAntiAddiction(20);
    }

    @Override
    public void exit() {
        // The outcome arrives later through the exit notifier as onExit.
        Sdk.getInstance().exit(SSPSDK.getInstance().getContext());
    }
}
