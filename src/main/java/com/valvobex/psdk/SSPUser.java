/*
 * Singleton front for the player account: it picks one IUser plugin, runs server login
 * verification and keeps the resulting ftoken. init chooses SSCUser(0) when the package registers
 * no user plugin, or else the class PluginFactory builds by reflection. It then posts to the init
 * endpoint and may swap in SSCUser(1) when the response asks for it. login hands the plugin a
 * callback that posts the channel login data for verification and reports the outcome to the game
 * listener. Most other methods forward to the plugin and do nothing while init has not run;
 * submitExtraData also reports role data to the server.
 */
package com.valvobex.psdk;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.valvobex.center.bean.UserBean;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.plugin.IApplication;
import com.valvobex.psdk.plugin.IUser;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.psdk.plugin.SSCUser;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩家账号
 */
public class SSPUser {

    private static final String TAG = "SSPUser";

    /**
     * Created lazily by getInstance under the class lock, so concurrent first callers share one
     * object.
     */
    private static SSPUser instance;

    /**
     * Null until init runs. Every forwarding method returns early while it is null, so such calls
     * are dropped, except exit, which reports success instead.
     */
    private IUser userPlugin;
    /**
     * Null until a login verification response arrives, or until setFToken is called;
     * submitExtraData sends "" in its place.
     */
    private String token;

    /**
     * Holds the version from the init response, and the parity of its integer part picks the
     * account system. It stays 0 until that response arrives, is reset to 0 when NO_SWITCH is set,
     * and is sent as sversion during login verification.
     */
    private double switchVersion = 0;
    /**
     * Wall-clock milliseconds recorded when role data with dataType 2 is submitted; a later
     * dataType 4 sends the seconds elapsed since then.
     */
    private long time;

    public static synchronized SSPUser getInstance() {
        if (instance == null) {
            instance = new SSPUser();
        }
        return instance;
    }

    /**
     * 【非必须】<br>
     * 在调用init之后可调用初始化账号，也可以在login时调用<br>
     * 初始化账号系统；
     */
    public void init() {
        // PluginFactory.loadPluginInfo must have run first, otherwise no plugin type is supported
        // and the default account is always used.
        if (!PluginFactory.getInstance().isSupportedPlugin(IUser.PLUGIN_TYPE)) {
            SDKLogger.d(TAG, "母包: new SSCUser()");
            userPlugin = new SSCUser(0);
        } else {
            SDKLogger.d(TAG, "渠道包: (IUser)PluginFactory.getInstance().initPlugin(IUser.PLUGIN_TYPE)");
            // initPlugin returns null when the class cannot be loaded or constructed, which leaves
            // userPlugin null and makes later calls no-ops.
            userPlugin = (IUser) PluginFactory.getInstance().initPlugin(IUser.PLUGIN_TYPE);
        }
        // The response arrives asynchronously, so a login started before it still uses the plugin
        // chosen above.
        new HttpTask(SSPSDK.getInstance().getContext()).doPost(IApplication.URL_INIT, null, new HttpListener() {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                // getDouble throws when "version" is missing, so the switch logic below is
                // skipped.
                switchVersion = data.getDouble("version");
                if (PluginFactory.getInstance().isSupportedPlugin(IUser.PLUGIN_TYPE)) {
                    // 奇数版本号：渠道包切换为母包账号
                    if ((int) switchVersion % 2 == 1) {
                        // Example: version 3.0 gives 3 % 2 == 1 and switches, while 2.7 gives 2
                        // and does not; in Java a negative odd value gives -1, so it does not
                        // switch either.
                        if (PluginFactory.getInstance().getDevInfo().containsKey("NO_SWITCH")) {
                            // The channel plugin is kept, and the version is reset to 0 so that
                            // login takes the even-version sync branch.
                            switchVersion = 0.0;
                        } else {
                            SDKLogger.d(TAG, "渠道包switch: new SSCUser()");
                            // isSwitch 1 stops this SSCUser from forwarding its own init result to
                            // the game.
                            userPlugin = new SSCUser(1);
                        }
                    }
                }
                SDKLogger.d(TAG, "switch=" + switchVersion);
            }
        });
    }

    /**
     * 查询当前账号插件是否支持指定方法
     *
     * @param method 方法标识
     * @return true/false
     */
    public boolean isSupport(String method) {
        // Returns false before init, or when the plugin does not list the method.
        if (userPlugin == null) return false;
        return userPlugin.isSupportMethod(method);
    }

    /**
     * 渠道不支持不回调
     * <p>
     * 将sdk账号系统的“用户验证、SSO、二次登录”功能抽出来，交由渠道实现；否则callback.doLoginVerify不会回调。
     * </p>
     */
    public void login() {
        // Before init there is no plugin, so login produces no callback at all.
        if (userPlugin == null) return;
        userPlugin.login(new IUser.LoginCallBack() {
            @Override
            public void doLoginVerify(String channelInfo) {
                // Login is checked on the server; the game hears the result only through onLogin
                // with SUCCESS or FAIL.
                Map<String, Object> params = new ArrayMap<>();
                // For SSCUser this is the userData that SSCenter passes to its onLogin.
                params.put("channelInfo", channelInfo);
                // SDK_VERSION is set from the plugins tag of the packing XML; without it the
                // built-in SSPSDK.VERSION is sent.
                if (PluginFactory.getInstance().getDevInfo().containsKey("SDK_VERSION")) {
                    params.put("sdkVersion", PluginFactory.getInstance().getDevInfo().get("SDK_VERSION"));
                } else {
                    params.put("sdkVersion", SSPSDK.VERSION);
                }
                params.put("sversion", switchVersion);
                new HttpTask(SSPSDK.getInstance().getContext()).doPost(IApplication.URL_LOGIN_VERIFY, params, new HttpListener() {
                    @Override
                    public void onResponse(JSONObject data) throws JSONException {
                        // The token is stored before it is checked, so an empty ftoken replaces
                        // any earlier one. A missing key throws, and the rest of this handler is
                        // skipped.
                        token = data.getString("ftoken");
                        if (!TextUtils.isEmpty(token)) {
                            SSPSDK.getInstance().getListener().onLogin(GameListener.SUCCESS, token);
                        } else {
                            SSPSDK.getInstance().getListener().onLogin(GameListener.FAIL, "getToken is null!");
                        }

                        //母包登录同步登录账号至渠道包
                        if (PluginFactory.getInstance().isSupportedPlugin(IUser.PLUGIN_TYPE)) {
                            // An even version means the channel account stays in use; the server's
                            // default-account credentials are saved only when all three keys are
                            // present.
                            if ((int) switchVersion % 2 == 0) {
                                if (data.has("suserId") && data.has("stoken") && data.has("sname")) {
                                    final UserBean userInfo = new UserBean();
                                    userInfo.setUId(data.getLong("suserId"));
                                    userInfo.setToken(data.getString("stoken"));
                                    userInfo.setUName(data.getString("sname"));
                                    userInfo.setThird(true);
                                    // Stored in epoch seconds, not milliseconds.
                                    userInfo.setLastLoginTime(System.currentTimeMillis() / 1000);
                                    //同步userinfo到ss数据库
                                    DBHelper.getInstance().init(SSPSDK.getInstance().getContext());
                                    DBHelper.getInstance().saveUser(userInfo);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String detail) {
                        // The token keeps its previous value on failure.
                        SSPSDK.getInstance().getListener().onLogin(GameListener.FAIL, detail);
                    }
                });
            }
        });
    }

    /**
     * 【高频使用】<br>
     * 获取融合服务器返回的ftoken，CP需要使用该token做账号校验。
     *
     * @return FToken
     */
    public String getFToken() {
        // Returns null before any successful login verification; PayAdapter and SSCPay send this
        // value as ftoken.
        return token;
    }

    /**
     * Replaces the token used by submitExtraData and by payment orders.
     */
    public void setFToken(String fToken) {
        token = fToken;
    }

    /**
     * 渠道不支持不回调
     * <p>
     * 将sdk账号系统的“用户验证、SSO、二次登录”功能抽出来，交由渠道实现；否则callback.doLoginVerify不会回调。<br>
     * 渠道一般分为sdk内方案和独立界面方案，均不统一。此处不做统一二次登录，需要在回调函数里判断是否要打游戏内弹窗。
     * </p>
     */
    public void switchLogin() {
        if (userPlugin == null) return;
        // For SSCUser this only logs out; the game learns of it through onLogout.
        userPlugin.switchLogin();
    }

    /**
     * 【弃用】
     */
    @Deprecated
    public void showAccountCenter() {
        if (userPlugin == null) return;
        userPlugin.showAccountCenter();
    }

    /**
     * 【使用】
     */
    public void logout() {
        if (userPlugin == null) return;
        userPlugin.logout();
    }

    /**
     * 【高频使用】
     */
    public void submitExtraData(RoleInfo roleInfo) {
        // roleInfo must not be null, because toString is called on it first.
        SDKLogger.d(TAG, "submitExtraData roleInfo: " + roleInfo.toString());
        Map<String, Object> params = new ArrayMap<>();
        // Null strings become "" and negative numbers become 0, so every key is always sent; for
        // example, roleLevel -1 is sent as 0.
        params.put("ftoken", token == null ? "" : token);
        params.put("dataType", roleInfo.getDataType() < 0 ? 0 : roleInfo.getDataType());
        params.put("serverId", roleInfo.getServerId() == null ? "" : roleInfo.getServerId());
        params.put("serverName", roleInfo.getServerName() == null ? "" : roleInfo.getServerName());
        params.put("roleId", roleInfo.getRoleId() == null ? "" : roleInfo.getRoleId());
        params.put("roleName", roleInfo.getRoleName() == null ? "" : roleInfo.getRoleName());
        params.put("roleLevel", roleInfo.getRoleLevel() < 0 ? 0 : roleInfo.getRoleLevel());
        params.put("vipLevel", roleInfo.getVipLevel() < 0 ? 0 : roleInfo.getVipLevel());
        // The raw dataType is compared here, not the clamped value. Example: a dataType 4
        // submitted 90500 ms after dataType 2 sends time=90.
        if (roleInfo.getDataType() == 2) {
            time = System.currentTimeMillis();
        } else if (roleInfo.getDataType() == 4) {
            params.put("time", (System.currentTimeMillis() - time) / 1000);
        }
        //ss集成
        new HttpTask(SSPSDK.getInstance().getContext()).doPost(IApplication.URL_ROLE_DATA, params, null, 2, null);

        //渠道集成
        if (userPlugin == null) return;
        // The server report above is sent even when there is no plugin; only forwarding to the
        // channel is skipped.
        userPlugin.submitExtraData(roleInfo);
    }

    /**
     * 【弃用】
     */
    @Deprecated
    public void realNameRegister() {
        if (userPlugin == null) return;
        userPlugin.realNameRegister();
    }

    /**
     * 该方法并非提前就有防沉迷信息，而是需要在登录后SDKListener执行的同时执行该方法获取
     */
    public void queryAntiAddiction() {
        if (userPlugin == null) return;
        // SSCUser answers at once through GameListener.onAntiAddiction with SSCenter's user age.
        userPlugin.queryAntiAddiction();
    }

    /**
     * 【弃用】
     */
    @Deprecated
    public void showFloatIcon(boolean isShow) {
        if (userPlugin == null) return;
        userPlugin.showFloatIcon(isShow);
    }

    public boolean hasExitUI() {
        // True only when the plugin lists "exit", which SSCUser does; false before init.
        return isSupport("exit");
    }

    /**
     * 如无账号插件，则直接回调GameListener.onExit(SUCCESS)
     */
    public void exit() {
        if (userPlugin == null) {
            // With no plugin, success is reported at once so the game can close.
            SSPSDK.getInstance().getListener().onExit(GameListener.SUCCESS);
            return;
        }
        // SSCUser reports success from SSCenter's onExit callback.
        userPlugin.exit();
    }
}
