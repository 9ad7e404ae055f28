/*
 * Tests payment through the page-hosted pay dialog and through SSPPay directly. payPage opens an
 * order and reads the URL loaded by the WebView placed in the dialog's container. The tests then
 * follow wallet links, let GameServer mark the order paid or not, close the dialog and check what
 * reaches the game listener and the page. host.changes() is read once just before the step under
 * test, so later assertions see only what that step caused. payChecksRefuseBadInput reads the
 * onPay log tag instead.
 */
package com.valvobex.psdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.selnolix.zw.AppHost;
import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.psdk.plugin.PluginFactoryTest;
import com.valvobex.psdk.plugin.SSCPay;
import com.yx.sanhai.utils.MyGameListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SSPPayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /**
     * The order JSON is the type-3 role from SSPSDKTest with the payment fields added; the price
     * is what GameServer records as the order amount, 600 in these tests.
     */
    public static String order(int price) throws Exception {
        return SSPSDKTest.role(3).put("orderId", "g-1").put("productId", "p6").put("productName", "60元宝")
                .put("productDesc", "").put("ratio", 10).put("productPrice", price).put("ext", "x").toString();
    }

    /** Opens the pay page for a new order; the URL it loads. */
    private static String payPage(AppHost host) throws Exception {
        host.call("callPay", order(600));
        return shadowOf((WebView) ((LinearLayout) host.find("ssp_web_dia_container")).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void paidOrderReachesPage() throws Exception {
        // The order tests clear this flag; serverRefusalsShowDialogs, which leaves it alone, gets
        // the real-name refusal instead.
        GameServer.isOpenedVerify = 0;
        AppHost host = SSPSDKTest.startWithoutOneKey();
        SSPSDKTest.login(host);
        String url = payPage(host), orderNo = GameServer.lastOrder().getString("orderNo");
        assertTrue(url.endsWith("/page/pay?orderNo=" + orderNo));
        assertEquals(600, GameServer.lastOrder().getInt("amount"));
        assertEquals("g-1", GameServer.lastOrder().getString("orderId"));

        host.link("weixin://wxpay/bizpayurl?orderNo=" + orderNo); // the page's wallet link
        assertEquals("weixin://wxpay/bizpayurl?orderNo=" + orderNo, host.intents.get(host.intents.size() - 1).getDataString());
        assertTrue(host.texts().contains("支付进行中..."));
        GameServer.pay(orderNo);
        // Drains earlier changes, so the final check sees only what the payment and the close
        // produced.
        host.changes();
        host.click("ssp_web_dia_close");

        assertTrue(host.changes().containsAll(Arrays.asList("game: onPay 购买成功：orderId = " + orderNo, "page: javascript:yx.sdkLayer.getSdkCom().onPaySuccResp()")));
    }

    @Test
    public void closingUnpaidOrBeforePayingFails() throws Exception {
        GameServer.isOpenedVerify = 0;
        AppHost host = SSPSDKTest.startWithoutOneKey();
        SSPSDKTest.login(host);
        payPage(host);
        host.changes();
        host.click("ssp_web_dia_close");
        // Closing before any wallet link was opened reports the order as cancelled.
        assertTrue(host.changes().contains("game: onPay 购买失败：orderId = 订单已取消"));

        payPage(host);
        host.link("alipays://platformapi/startapp?orderNo=" + GameServer.lastOrder().getString("orderNo"));
        assertTrue(host.intents.get(host.intents.size() - 1).getDataString().startsWith("alipays:"));
        host.click("ssp_web_dia_close");
        // Closing after the wallet link but without payment reports the order as unpaid instead,
        // and no success call reaches the page in either case.
        assertTrue(host.changes().contains("game: onPay 购买失败：orderId = 订单未支付"));
        assertTrue(AppHost.jsCalls().stream().noneMatch(js -> js.contains("onPaySuccResp")));
    }

    @Test
    public void serverRefusalsShowDialogs() throws Exception {
        AppHost host = SSPSDKTest.startWithoutOneKey();
        host.call("callPay", order(600));
        // Without a login the server's refusal shows as a dialog and as a failure to the game,
        // with the same text.
        assertTrue(host.texts().contains("登录已失效，请重新登录"));
        assertTrue(host.changes().contains("game: onPay 购买失败：orderId = 登录已失效，请重新登录"));
        host.click("我知道了");
        assertFalse(host.texts().contains("登录已失效"));

        SSPSDKTest.login(host);
        host.call("callPay", order(600));
        assertTrue(host.texts().contains("根据国家相关规定，充值前需要完成实名认证"));
        assertTrue(host.changes().contains("game: onPay 购买失败：orderId = 请先完成实名认证"));
    }

    @Test
    public void payChecksRefuseBadInput() throws Exception {
        // A game listener is set so each refused pay call is reported; the test reads the reports
        // back from the onPay log tag.
        SSPSDK.getInstance().setGameListener(new MyGameListener(null));
        RoleInfo role = new RoleInfo(3, "s1", "一服", "r1", "角色", 3, "", "0", 1, 0);
        SSPPay pay = SSPPay.getInstance();
        pay.pay(null, new Payment("g-1", "p6", "60元宝", "", 10, 600, ""));
        pay.pay(new RoleInfo(3, "", "一服", "r1", "角色", 3, "", "0", 1, 0), new Payment("g-1", "p6", "60元宝", "", 10, 600, ""));
        pay.pay(role, new Payment("", "p6", "60元宝", "", 10, 600, ""));
        pay.pay(role, new Payment("g-1", "p6", "60元宝", "", 10, 0, ""));
        PluginFactory.getInstance().loadPluginInfo(PluginFactoryTest.withPlugins(tmp, "<plugins a=\"1\" b=\"2\"><plugin n=\"" + SSCPay.class.getName() + "\" t=\"2\"/></plugins>"));
        pay.pay(role, new Payment("g-1", "p6", "60元宝", "", 10, 600, ""));

        List<String> said = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("onPay")) said.add(item.msg.replace("购买失败：orderId = ", ""));
        // One message per call, in order: null role, empty server id, empty order id and price 0.
        // The last is valid input refused because init has not completed, although a type-2 pay
        // plug-in is now listed.
        assertEquals(Arrays.asList("pay params is null", "player's server id or role id is empty",
                "order id or product name is empty", "order amount error!",
                "init not completed!"), said);
    }
}
