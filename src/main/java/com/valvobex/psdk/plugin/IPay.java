package com.valvobex.psdk.plugin;

import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.bean.RoleInfo;

/**
 * 支付
 */
public interface IPay extends IPlugin {

    /**
     * Key under which the pay plugin appears in the plugin list.
     */
    int PLUGIN_TYPE = 2;

    /**
     * isSupportMethod("pay") tells whether this plugin handles the call.
     */
    void pay(RoleInfo roleInfo, Payment payment);
}
