/*
 * Singleton front for payment: init picks the pay plugin, and pay checks the request before
 * handing it over. Each failed check, and any call made before init, ends in one onPay FAIL
 * callback on SSPSDK's listener with a message, and the plugin is not called.
 */
package com.valvobex.psdk;

import android.text.TextUtils;

import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.plugin.IPay;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.psdk.plugin.SSCPay;
import com.valvobex.utils.SDKLogger;

public class SSPPay {

    private static final String TAG = "SSPPay";
    private static SSPPay instance;

    private IPay payPlugin;

    public synchronized static SSPPay getInstance() {
        if (instance == null) {
            instance = new SSPPay();
        }
        return instance;
    }

    /**
     * When the factory has no plugin registered for the pay type, the built-in SSCPay is used;
     * otherwise the factory builds the plugin.
     */
    public void init() {
        if (!PluginFactory.getInstance().isSupportedPlugin(IPay.PLUGIN_TYPE)) {
            payPlugin = new SSCPay();
        } else {
            payPlugin = (IPay) PluginFactory.getInstance().initPlugin(IPay.PLUGIN_TYPE);
        }
    }

    /**
     * Returns false before init; after init the plugin decides whether it supports "pay".
     */
    public boolean isSupport() {
        if (payPlugin == null) {
            return false;
        }
        return payPlugin.isSupportMethod("pay");
    }

    public void pay(RoleInfo roleInfo, Payment payment) {

        if (roleInfo == null || payment == null) {
            SSPSDK.getInstance().getListener().onPay(GameListener.FAIL, "pay params is null");
            return;
        }

        // Both objects are logged in full before any field is checked.
        SDKLogger.d(TAG, "pay roleInfo: " + roleInfo.toString());
        SDKLogger.d(TAG, "pay payment: " + payment.toString());
        if (TextUtils.isEmpty(roleInfo.getServerId()) || TextUtils.isEmpty(roleInfo.getRoleId())) {
            SSPSDK.getInstance().getListener().onPay(GameListener.FAIL, "player's server id or role id is empty");
            return;
        }
        if (TextUtils.isEmpty(payment.getOrderId()) || TextUtils.isEmpty(payment.getProductName())) {
            SSPSDK.getInstance().getListener().onPay(GameListener.FAIL, "order id or product name is empty");
            return;
        }
        // A price of 0 or below fails here, but only after the text fields have passed. So an
        // order with an empty order id and a price of 0 reports the order id message, not the
        // amount message.
        if (payment.getProductPrice() <= 0) {
            SSPSDK.getInstance().getListener().onPay(GameListener.FAIL, "order amount error!");
            return;
        }

        // Guards against paying before init, whichever pay plugin init would set.
        if (payPlugin == null) {
            SSPSDK.getInstance().getListener().onPay(GameListener.FAIL, "init not completed!");
            return;
        }

        payPlugin.pay(roleInfo, payment);

    }

}
