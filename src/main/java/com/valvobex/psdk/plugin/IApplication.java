/*
 * Server endpoint paths posted through HttpTask, plus the Application lifecycle hooks a plugin
 * receives.
 */
package com.valvobex.psdk.plugin;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 该类里面封装的都是sdk的初始化和app的生命周期
 *
 */
public interface IApplication {

    /**
     * Posted by SSPUser.init with no parameters; the response must carry "version".
     */
    String URL_INIT = "/fusion-user/fusion/init";
    /**
     * Posted from doLoginVerify; the response must carry "ftoken".
     */
    String URL_LOGIN_VERIFY = "/fusion-user/fusion/user/login";
    /**
     * Posted by submitExtraData.
     */
    String URL_ROLE_DATA = "/report/role";
    /**
     * Posted by PayAdapter.pay and SSCPay.pay; the response must carry "orderNo".
     */
    String URL_PAY_ORDER = "/fusion-order/fusion/order/create";
    String URL_PAY_NOTIFY = "/fusion-order/fusion/order/notify";
    String URL_PAY_STATUS = "/fusion-order/fusion/order/check";


    /**
     * Application Attach时触发
     *
     * @param base
     */
    void onProxyAttachBaseContext(Context base);

    /**
     * Application onCreate时触发
     */
    void onProxyCreate();

    /**
     * Application onConfigurationChanged时触发
     * 应用配置设置改变时（语言，布局方式）
     *
     * @param newConfig
     */
    void onProxyConfigurationChanged(Configuration newConfig);
}
