/*
 * Turns a plugin payment request into a QuickSDK order and role record and hands both to QuickSDK
 * for payment. Results come back asynchronously through the pay notifier registered in the
 * constructor, so an instance must exist before payByChannel can report anything to the SSPSDK
 * listener.
 */
package com.zenlara.quick;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.notifier.PayNotifier;
import com.valvobex.psdk.GameListener;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.adapter.PayAdapter;
import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.utils.SDKLogger;

/**
 * Routes payments through QuickSDK; the notifier set in the constructor reports outcomes to the
 * SSPSDK listener with SUCCESS, or FAIL for cancel or failure.
 */
public class QuickPay extends PayAdapter {

	public QuickPay() {
		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(final String sdkOrderID, final String cpOrderID, final String extrasParams) {
                // The listener gets the game's own order ID, cpOrderID, not QuickSDK's sdkOrderID.
                SSPSDK.getInstance().getListener().onPay(GameListener.SUCCESS,cpOrderID);
            }
            
            @Override
            public void onCancel(final String cpOrderID) {
                // On cancel the listener gets a text message in place of an order ID.
                SSPSDK.getInstance().getListener().onPay(GameListener.FAIL,"pay cancel");
            }
            
            @Override
            public void onFailed(final String cpOrderID, final String msg, final String extrasParams) {
                SDKLogger.d("quick","pay failed: "+msg);
                SSPSDK.getInstance().getListener().onPay(GameListener.FAIL,"pay failed: "+msg);
            }
        });
	}

	@Override
	public boolean isSupportMethod(String method) {
		// Every method name is reported as supported.
		return true;
	}

	@Override
	protected void payByChannel(RoleInfo role, Payment payment) {
		GameRoleInfo gr = new GameRoleInfo();//游戏角色信息

        gr.setServerID(role.getServerId());//设置角色所在服务器编号
        gr.setServerName(role.getServerName());//设置角色所在服务器名称
        gr.setGameRoleName(role.getRoleName());//设置角色名字
        gr.setGameRoleID(role.getRoleId());//设置角色ID
        gr.setGameUserLevel(""+role.getRoleLevel());//设置角色等级
        gr.setRoleCreateTime(""+role.getRoleCTime());//设置角色创建时间
        gr.setVipLevel(""+role.getVipLevel());//设置角色VIP等级
        gr.setGameBalance(role.getBalance());//设置角色货币值
        gr.setPartyName(role.getPartyName());//设置角色所属工会

        OrderInfo order = new OrderInfo();//订单信息
        order.setCpOrderID(payment.getOrderId());//设置游戏方订单号
        // The configured product name is used both as the goods name and, below, to decide the
        // item count.
        String ProductName = PluginFactory.getInstance().getDevInfo().get("ProductName");
        order.setGoodsName(ProductName);//设置商品名称
        order.setGoodsDesc(payment.getProductDesc());//设置 商品描述
        int count = 1;
        // Price is in cents and the count scales with the ratio only when the product name
        // contains the configured name: price 650 and ratio 10 give 650/100 = 6, then 6*10 = 60;
        // otherwise count stays 1.
        if(payment.getProductName().contains(ProductName)){
        	count = payment.getProductPrice()/100*payment.getRatio();
        }
        order.setCount(count);//设置本次交易的商品数量（ 比如游戏币数量）
        // Integer division in yuan, so 650 cents becomes 6.
        order.setAmount(payment.getProductPrice()/100);//设置本次交易的总金额（RMB，单位：元）
        order.setGoodsID(payment.getProductId());//商品编号
        // Extras carry the SSPSDK channel ID as a decimal string.
        order.setExtrasParams(""+SSPSDK.getInstance().getChannelID());

        com.quicksdk.Payment.getInstance().pay(SSPSDK.getInstance().getContext(), order, gr);
	}

}
