package com.valvobex.center;

/**
 * sdk的所有监听器，如初始化、登录、退出监听
 */
public interface SDKListener {
    /**
     * 成功回调码
     */
    public int SUCCESS = 1000;
    /**
     * 失败回调码
     */
    public int FAIL = 1001;

    /**
     * 初始化结果回调
     *
     * @param code    状态码
     * @param message 结果
     */
    void onInit(int code, String message);

    /**
     * 登录结果回调
     *
     * @param code    状态码
     * @param message 结果
     */
    void onLogin(int code, String message);

    /**
     * 退出结果回调
     */
    void onExit();

    /**
     * 注销结果回调
     *
     * @param code    状态码
     * @param message 结果
     */
    void onLogout(int code, String message);

    /**
     * 实名认证状态回调
     *
     * @param age 结果
     */
    void onRealName(int age);
}
