/*
 * Lazily created singleton that passes ad-tracking events (activation, registration, login,
 * purchase and custom) to the plugin the plugin factory returns for the ad-tracking type. init
 * must run first, and SSPSDK.onCreate calls it. Until then, or if the factory returns null, every
 * event is silently dropped and isSupport returns false.
 */
package com.valvobex.psdk;

import com.valvobex.psdk.plugin.IAdTracking;
import com.valvobex.psdk.plugin.PluginFactory;

import java.util.Map;

public class SSPAdTracking {

    private static SSPAdTracking instance;

    private IAdTracking adtPlugin;

    private SSPAdTracking() {
    }

    public static SSPAdTracking getInstance() {
        if (instance == null) {
            instance = new SSPAdTracking();
        }
        return instance;
    }

    public void init() {
        // The factory result is cast directly; a plugin of another type would throw
        // ClassCastException here.
        adtPlugin = (IAdTracking) PluginFactory.getInstance().initPlugin(IAdTracking.PLUGIN_TYPE);
    }

    /**
     * Asks the plugin whether it handles the named method, so callers can check before they send
     * an event.
     */
    public boolean isSupport(String methodName) {
        if (adtPlugin == null) {
            return false;
        }
        return adtPlugin.isSupportMethod(methodName);
    }

    /**
     * 激活事件
     *
     * @param params 参数列表
     */
    public void onActive(Map<String, Object> params) {
        if (adtPlugin == null) {
            return;
        }
        adtPlugin.onActive(params);
    }

    /**
     * 注册事件
     *
     * @param params 参数列表
     */
    public void onRegister(Map<String, Object> params) {
        if (adtPlugin == null) {
            return;
        }
        adtPlugin.onRegister(params);
    }

    /**
     * 登录事件
     *
     * @param params 参数列表
     */
    public void onLogin(Map<String, Object> params) {
        if (adtPlugin == null) {
            return;
        }
        adtPlugin.onLogin(params);
    }

    /**
     * 购买事件
     *
     * @param params 参数列表
     */
    public void onPurchase(Map<String, Object> params) {
        if (adtPlugin == null) {
            return;
        }
        adtPlugin.onPurchase(params);
    }

    /**
     * 自定义事件
     *
     * @param params 参数列表
     */
    public void onCustomEvent(Map<String, Object> params) {
        if (adtPlugin == null) {
            return;
        }
        adtPlugin.onCustomEvent(params);
    }

}
