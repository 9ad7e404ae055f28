/*
 * Default-account payment plugin that replaces PayAdapter's pay with its own flow. It sends the
 * same order request; on success it stores the server orderNo and opens a web dialog when an
 * orderUrl is given. On failure it may show a dialog first, then reports onPay FAIL to the game.
 */
package com.valvobex.psdk.plugin;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.valvobex.center.SSCenter;
import com.valvobex.center.widget.BaseDialog;
import com.valvobex.psdk.GameListener;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.adapter.PayAdapter;
import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.widget.CustomAlertDialog;
import com.valvobex.psdk.widget.WebDialog;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SSCPay extends PayAdapter {
    @Override
    public boolean isSupportMethod(String methodName) {
        // Reports every method name as supported.
        return true;
    }

    /**
     * Left empty because this class's pay never calls it.
     */
    @Override
    protected void payByChannel(RoleInfo roleInfo, Payment payment) {
    }

    @Override
    public void pay(final RoleInfo roleInfo, final Payment payment) {
        Map<String, Object> params = new ArrayMap<>();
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
        if(payment.getExt() != null){
            params.put("extra", payment.getExt());
        }
        new HttpTask(SSPSDK.getInstance().getContext()).doPost(IApplication.URL_PAY_ORDER, params, new HttpListener() {
            @Override
            public void onResponse(JSONObject data) throws JSONException {
                if (TextUtils.isEmpty(data.getString("orderNo"))) {
                    SSPSDK.getInstance().getListener().onPay(GameListener.FAIL, "fusion orderNo is empty");
                    return;
                }
                payment.setOrderId(data.getString("orderNo"));
                // has() guards against getString throwing. Without an orderUrl no dialog opens,
                // and this handler makes no onPay call.
                if (data.has("orderUrl") && !TextUtils.isEmpty(data.getString("orderUrl"))) {
                    new WebDialog(SSPSDK.getInstance().getContext(), data.getString("orderNo"), data.getString("orderUrl")).show();
                }
            }

            @Override
            public void onFailed(int code, String detail) {
                // Code 1 shows detail in an alert whose single button has no click handler; code 2
                // opens SSCenter's real-name flow; any other code only reports the failure.
                if (code == 1) {
                    //未领取弹窗
                    new CustomAlertDialog.Builder(SSPSDK.getInstance().getContext()).setMsg(detail).setPositiveButton(ResourceHelper.getStringById(SSPSDK.getInstance().getContext(),"ssc_over"), null).create().show();
                }
                if (code == 2) {
                    //实名制弹窗
                    SSCenter.getInstance().realName();
                }
                // Reached for every failure code, including after the dialogs above.
                SSPSDK.getInstance().getListener().onPay(GameListener.FAIL, detail);
            }
        }, 0, new BaseDialog(SSPSDK.getInstance().getContext(), false));
    }
}
