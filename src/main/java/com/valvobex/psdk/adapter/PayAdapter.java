/*
 * Base class for channel payment plugins. pay creates an order on the server from the role,
 * product and ftoken data. On success it copies the server's orderNo, and any non-empty productId
 * and channelInfo, into the payment, then starts the payment. Any failure is reported to the game
 * as onPay FAIL.
 */
package com.valvobex.psdk.adapter;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.valvobex.center.widget.BaseDialog;
import com.valvobex.psdk.GameListener;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.plugin.IApplication;
import com.valvobex.psdk.plugin.IPay;
import com.valvobex.psdk.widget.WebDialog;
import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayAdapter implements IPay {
    /**
     * Called only when the server returns no orderUrl; by then the payment already carries the
     * server's orderNo.
     */
    protected abstract void payByChannel(RoleInfo roleInfo, Payment payment);

    @Override
    public void pay(final RoleInfo roleInfo, final Payment payment) {
        Map<String, Object> params = new ArrayMap<>();
        // Null when no login has completed.
        params.put("ftoken", SSPUser.getInstance().getFToken());
        params.put("serverId", roleInfo.getServerId());
        params.put("serverName", roleInfo.getServerName());
        params.put("roleId", roleInfo.getRoleId());
        params.put("roleName", roleInfo.getRoleName());
        params.put("orderId", payment.getOrderId());
        params.put("productId", payment.getProductId());
        params.put("productName", payment.getProductName());
        params.put("amount", payment.getProductPrice());
        params.put("channelInfo", payment.getChannelInfo() == null ? "" : payment.getChannelInfo());
        // The extra key is omitted entirely when there is no ext.
        if(payment.getExt() != null){
            params.put("extra", payment.getExt());
        }
        new HttpTask(SSPSDK.getInstance().getContext()).doPost(IApplication.URL_PAY_ORDER, params, new HttpListener() {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                // getString throws when orderNo is missing; an empty value fails the payment
                // without starting it.
                if (TextUtils.isEmpty(data.getString("orderNo"))) {
                    SSPSDK.getInstance().getListener().onPay(GameListener.FAIL, "fusion orderNo is empty");
                    return;
                }
                payment.setOrderId(data.getString("orderNo"));
                // optString returns "" for a missing key, so the existing productId is kept.
                if (!TextUtils.isEmpty(data.optString("productId"))) {
                    payment.setProductId(data.optString("productId"));
                }
                if (!TextUtils.isEmpty(data.optString("channelInfo"))) {
                    payment.setChannelInfo(data.optString("channelInfo"));
                }
                startPay(data.optString("orderUrl"), roleInfo, payment);
            }

            @Override
            public void onFailed(int code, String detail) {
                SSPSDK.getInstance().getListener().onPay(GameListener.FAIL, detail);
            }
        }, 0, new BaseDialog(SSPSDK.getInstance().getContext(), false));
    }

    /**
     * A non-empty URL opens the web dialog, and the subclass is not called; for example, orderUrl
     * "" falls through to payByChannel.
     */
    private void startPay(String shopUrl, RoleInfo roleInfo, Payment payment) {
        if (!TextUtils.isEmpty(shopUrl)) {
            new WebDialog(SSPSDK.getInstance().getContext(), payment.getOrderId(), shopUrl).show();
            return;
        }
        payByChannel(roleInfo, payment);
    }
}
