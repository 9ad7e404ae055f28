/*
 * Tests the SDK as the game's MainActivity uses it, starting the app through AppHost and calling
 * the bridge methods the page calls. Results are read from host.changes(), where game listener
 * callbacks and JavaScript sent to the page appear as "game:" and "page:" lines, and from what
 * GameServer recorded. login, startWithoutOneKey and role are shared with the pay, poll and center
 * tests. tearDown resets AppHost after each test.
 */
package com.valvobex.psdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnolix.zw.AppHost;
import com.valvobex.psdk.adapter.AdtAdapter;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.psdk.plugin.PluginFactoryTest;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;
import com.yx.sanhai.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SSPSDKTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** Logs in by password through the center's login dialog; returns the ftoken. */
    public static String login(AppHost host) throws Exception {
        host.call("callLogin", "{}");
        host.click("tv_left");
        host.type("et_name", "player01");
        host.type("et_pwd", "secret1");
        host.click("btn_login");
        return SSPUser.getInstance().getFToken();
    }

    public static AppHost startWithoutOneKey() throws Exception {
        // The key is emptied before start; the tests that log in through the dialog begin here.
        GameServer.aliPhoneAuthKey = "";
        return AppHost.start(MainActivity.class);
    }

    @Test
    public void appStartLoadsDevInfoDebugAndOaid() throws Exception {
        AppHost host = AppHost.start(MainActivity.class);

        assertTrue(host.changes().contains("game: onInit 初始化成功！"));
        assertEquals("http://127.0.0.1:" + GameServer.PORT, PluginFactory.getInstance().getDevInfo().get("DOMAIN"));
        assertTrue(SSPUser.getInstance().hasExitUI());
        assertTrue(SDKLogger.DEBUG);
        // No OAID is stored at first: the stored value reads as "" rather than the default
        // "absent". Once one is saved, onAppCreate picks it up.
        assertEquals("", SDKUtils.getSP(host.app, "ssp_oaid", "absent"));
        SDKUtils.saveSP(host.app, "ssp_oaid", "oaid-7");
        SSPSDK.getInstance().onAppCreate(host.app);
        assertEquals("oaid-7", SSPSDK.getInstance().getOAID());
    }

    @Test
    public void loginGivesFtokenAndAgeToPage() throws Exception {
        AppHost host = startWithoutOneKey();
        String ftoken = login(host);

        List<String> changes = host.changes();
        assertTrue(ftoken.startsWith("f"));
        assertTrue(changes.contains("game: onLogin 登录成功： = " + ftoken));
        // The page gets '0' as the age for this account, next to the same ftoken the game gets.
        assertTrue(changes.contains("page: javascript:yx.sdkLayer.getSdkCom().onLoginSuccResp('0','" + ftoken + "')"));
    }

    @Test
    public void refusedLoginReachesPageAsFailure() throws Exception {
        AppHost host = AppHost.start(MainActivity.class);
        host.prompt("callLogin", "{}");
        host.prompt("callLogin", "{}"); // at once, within the 3 s
        // settle lets both prompted calls finish before changes are read; the second is refused as
        // too frequent, and the page hears only that getting the token failed.
        host.settle();

        List<String> changes = host.changes();
        assertTrue(changes.contains("game: onLogin 登陆失败： = frequently call login!"));
        assertTrue(changes.contains("page: javascript:yx.sdkLayer.getSdkCom().onLoginFailResp('获取Token失败')"));
    }

    @Test
    public void roleReportsReachServer() throws Exception {
        AppHost host = startWithoutOneKey();
        String ftoken = login(host);
        String[] calls = {"callSelectServerExtraData", "callCreateRoleExtraData", "callEnterGameExtraData", "callLevelUpExtraData", "callExitGameExtraData"};
        long since = 0; // the wall-clock time from before the type 2 call to after the type 4 call
        for (int type = 1; type <= 5; type++) {
            if (type == 2) since = System.currentTimeMillis();
            host.call(calls[type - 1], role(type).toString());
            // The sleep after the type 2 call makes at least one second pass before the type 4
            // report.
            if (type == 2) Thread.sleep(1100);
            if (type == 4) since = System.currentTimeMillis() - since;
        }

        List<JSONObject> reports = GameServer.roleReports();
        assertEquals(5, reports.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(i + 1, reports.get(i).getInt("dataType"));
            assertEquals(ftoken, reports.get(i).getString("ftoken"));
            assertEquals("r1", reports.get(i).getString("roleId"));
        }
        long seconds = reports.get(3).getLong("time");
        // The level-up report carries whole seconds between 1 and the measured span; with 1150 ms
        // measured, only 1 passes. The enter-game report carries no time at all.
        assertTrue(seconds >= 1 && seconds <= since / 1000);
        assertFalse(reports.get(2).has("time"));
    }

    public static JSONObject role(int type) throws Exception {
        return new JSONObject().put("dataType", type).put("serverId", "s1").put("serverName", "一服").put("roleId", "r1")
                .put("roleName", "角色").put("roleLevel", 3).put("partyName", "").put("balance", "0").put("vipLevel", 1).put("roleCTime", 1700000000);
    }

    @Test
    public void logoutAndSwitchTellPage() throws Exception {
        AppHost host = startWithoutOneKey();
        login(host);
        for (String call : new String[]{"callLogout", "callSwitchLogin"}) {
            host.changes();
            host.call(call, "{}");
            // Logout and switch login each give the same three changes: the game's logout, a type
            // 5 extra data call and the page logout.
            assertTrue(host.changes().containsAll(Arrays.asList("game: onLogout 登出成功！",
                    "page: javascript:yx.sdkLayer.sendExtraData('5')", "page: javascript:yx.sdkLayer.logout()")));
        }
    }

    /** A type-3 plug-in that keeps the purchase it is given. */
    public static class Tracker extends AdtAdapter {
        /**
         * Static so the test can read what the plug-in got; it is set to null before use because
         * it lives on across tests.
         */
        static Map<String, Object> purchase;

        @Override
        public void onPurchase(Map<String, Object> map) {
            purchase = map;
        }

        @Override
        public boolean isSupportMethod(String methodName) {
            return true;
        }
    }

    @Test
    public void adTrackingGoesToTheListedPlugin() throws Exception {
        AppHost.start(MainActivity.class);
        Map<String, Object> purchase = new HashMap<>();
        Tracker.purchase = null;
        SSPAdTracking.getInstance().onPurchase(purchase); // none listed: nothing
        PluginFactory.getInstance().loadPluginInfo(PluginFactoryTest.withPlugins(tmp, "<plugins a=\"1\" b=\"2\"><plugin n=\""
                + Tracker.class.getName() + "\" t=\"3\"/></plugins>"));
        // init runs after the list is loaded so that the tracker sees the type 3 plug-in; the same
        // map instance must then arrive there.
        SSPAdTracking.getInstance().init();
        SSPAdTracking.getInstance().onPurchase(purchase);
        assertSame(purchase, Tracker.purchase);
    }
}
