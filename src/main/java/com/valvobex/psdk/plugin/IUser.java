/*
 * Contract for account plugins: SSPUser forwards each account action to one implementation.
 */
package com.valvobex.psdk.plugin;

import com.valvobex.psdk.bean.RoleInfo;

/**
 * 玩家账号
 */
public interface IUser extends IPlugin {

    /**
     * The type number under which the packing XML registers a user plugin class.
     */
    int PLUGIN_TYPE = 1;

    /**
     * Implementations call doLoginVerify with their login data after the channel login succeeds,
     * and SSPUser then verifies that data with the server.
     */
    interface LoginCallBack {
        void doLoginVerify(String channelInfo);
    }

    /**
     * 登录
     */
    void login(LoginCallBack loginCallBack);

    /**
     * 可选方法
     */
    void switchLogin();

    void logout();

    void exit();

    void showAccountCenter();

    void queryAntiAddiction();

    void realNameRegister();

    void showFloatIcon(boolean isShow);

    void submitExtraData(RoleInfo roleInfo);
}
