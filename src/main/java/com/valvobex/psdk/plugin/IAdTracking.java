package com.valvobex.psdk.plugin;

import java.util.Map;

/**
 * Type 3 is the key this plugin is registered under in the plugin list.
 */
public interface IAdTracking extends IPlugin {
    int PLUGIN_TYPE = 3;

    /**
     * 激活和启动次数，渠道无法判断激活和启动仅以下统一暴露相关参数便于渠道实现
     * @param map
     */
    void onActive(Map<String, Object> map);
    /**
     * 当登录完成时调用，渠道做自己的处理
     * @param map
     */
    void onLogin(Map<String, Object> map);
    /**
     * 当注册完成时调用，渠道做自己的处理
     * @param map
     */
    void onRegister(Map<String, Object> map);
    /**
     * 当支付完成时调用，渠道做自己的处理
     * @param map
     */
    void onPurchase(Map<String, Object> map);
    /**
     * 自定义打点，渠道做自己的处理
     * @param map
     */
    void onCustomEvent(Map<String, Object> map);
}
