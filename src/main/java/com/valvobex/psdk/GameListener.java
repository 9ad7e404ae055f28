package com.valvobex.psdk;

/**
 * GameListener 回调接口
 */
public interface GameListener {

    /**
     * Result codes passed as the code argument of every callback below.
     */
    int SUCCESS = 1000;
    int FAIL = 1001;

    /**
     * 初始化回调
     *
     * @param code 结果码
     */
    void onInit(int code);

    /**
     * 登录回调
     *
     * @param code 结果码
     * @param info 登录信息
     */
    void onLogin(int code, String info);

    /**
     * 退出回调
     *
     * @param code 结果码
     */
    void onExit(int code);

    /**
     * 支付回调
     *
     * @param code 结果码
     * @param info 支付信息
     */
    void onPay(int code, String info);

    /**
     * 注销帐号回调
     *
     * @param code 结果码
     */
    void onLogout(int code);

    /**
     * Reports only a result code, with no info string.
     */
    void onAntiAddiction(int code);

    void onRealName(int code);

}
