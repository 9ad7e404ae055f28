/*
 * Runs the Quick channel from SplashActivity into MainActivity and checks the channel plug-in end
 * to end. It covers the proxy application, init after the permission answer, login and account
 * storage, logout, switching, exit, pay and role reports. Results are read from three places: SDK
 * log lines in ShadowLog, the change lines AppHost gathers from game callbacks and page
 * JavaScript, and what GameServer or the QuickSDK classes recorded. GameServer.version and the
 * QuickKey and NO_SWITCH dev-info entries decide which branch a test takes.
 */
package com.zenlara.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;

import com.selnolix.zw.AppHost;
import com.valvobex.center.bean.UserBean;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.plugin.PluginFactory;
import com.yx.sanhai.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class QuickChannelTest {
    /**
     * A role fragment without braces; each test wraps it with its own dataType and roleId to build
     * a full JSON object.
     */
    private static final String ROLE = "\"serverId\":\"s1\",\"serverName\":\"S1\",\"roleName\":\"R\",\"roleLevel\":3,"
            + "\"partyName\":\"\",\"balance\":\"0\",\"vipLevel\":0,\"roleCTime\":0";

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    private static AppHost startGame() throws Exception {
        AppHost host = AppHost.start(SplashActivity.class);
        // Two seconds lets the splash hand over to MainActivity before host.game is used.
        host.waitSeconds(2);
        return host;
    }

    /** SDK log lines (tag SSPSDK) of the Quick plug-in and SSPSDK, in order. */
    private static List<String> sdkLogs() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps only the SSPSDK and onInit tags, as tag, space, message, so checks can match
            // exact strings and compare their positions.
            if (item.tag.equals("SSPSDK") || item.tag.equals("onInit")) out.add(item.tag + " " + item.msg);
        }
        return out;
    }

    private static String loginToken(AppHost host) {
        host.call("callLogin", "{}");
        String ftoken = null;
        // The prefix before the token is 22 characters (6 + 8 + 5 + 3), so substring(22) leaves
        // just the token. The last matching line wins, and null returns when there is none.
        for (String line : host.changes()) if (line.startsWith("game: onLogin 登录成功： = ")) ftoken = line.substring(22);
        return ftoken;
    }

    @Test
    public void splashOpensGameAndProxyAppGetsLifecycle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = AppHost.start(SplashActivity.class);
        // While the splash shows, no game activity exists yet and its window background is white.
        assertNull(host.game);
        assertEquals(Color.WHITE, ((ColorDrawable) AppHost.windows().get(0).getBackground()).getColor());
        host.waitSeconds(2);

        assertEquals("com.zenlara.quick.main_act", host.intents.get(0).getAction());
        assertTrue(host.game instanceof MainActivity);
        // After the hand-over, the splash is destroyed and only the game window remains.
        assertTrue(host.activities.get(0).isDestroyed());
        assertEquals(1, AppHost.windows().size());

        // The proxy applications are read from SSPSDK by reflection; the first must be the Quick
        // one, sharing the app's base context.
        List<?> proxies = ReflectionHelpers.getField(SSPSDK.getInstance(), "iApplications");
        QuickApplication quick = (QuickApplication) proxies.get(0);
        assertTrue(sdkLogs().contains("SSPSDK quick==>>app onCreate"));
        assertEquals(app.getBaseContext(), quick.getBaseContext());
        final List<Configuration> seen = new ArrayList<>();
        quick.registerComponentCallbacks(new ComponentCallbacks() {
            public void onConfigurationChanged(Configuration c) { seen.add(c); }
            public void onLowMemory() { }
        });
        // A configuration change on the real app must reach callbacks registered on the proxy
        // exactly once.
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        assertEquals(1, seen.size());
    }

    @Test
    public void initAfterPermissionAnswerAndLifecycleForwarded() throws Exception {
        AppHost host = startGame();

        assertEquals(0x355, shadowOf(host.game).getLastRequestedPermission().requestCode);
        List<String> logs = sdkLogs();
        int answered = logs.indexOf("SSPSDK SSPSDK==>>onRequestPermissionsResult");
        // The permission answer must be logged, the success line must come after it, and that line
        // must appear only once.
        assertTrue(answered > 0 && logs.indexOf("onInit 初始化成功！") > answered);
        assertEquals(logs.indexOf("onInit 初始化成功！"), logs.lastIndexOf("onInit 初始化成功！"));
        assertTrue(logs.containsAll(Arrays.asList("SSPSDK quick==>>act onCreate",
                "SSPSDK quick==>>act onStart", "SSPSDK quick==>>act onResume")));
        // While the channel account is active, an activity result is forwarded to the Quick
        // plug-in.
        shadowOf(host.game).callOnActivityResult(1, 0, null);
        assertTrue(sdkLogs().contains("SSPSDK quick==>>act onActivityResult"));
        // an answer that leaves a permission denied ends init as a failure
        shadowOf(host.app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        host.game.onRequestPermissionsResult(0x355, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(sdkLogs().contains("onInit 初始化失败！"));
    }

    @Test
    public void initAtCreateWhenAlreadyGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = startGame();

        // With both permissions granted beforehand, nothing is requested and init succeeds during
        // create.
        assertNull(shadowOf(host.game).getLastRequestedPermission());
        assertTrue(host.changes().contains("game: onInit 初始化成功！"));
    }

    @Test
    public void initFailsWithoutQuickKey() throws Exception {
        PluginFactory.getInstance().getDevInfo().remove("QuickKey");
        AppHost host = startGame();

        List<String> changes = host.changes();
        assertTrue(changes.contains("game: onInit 初始化失败！"));
        assertFalse(changes.contains("game: onInit 初始化成功！"));
    }

    @Test
    public void quickLoginLogoutSwitchAndExit() throws Exception {
        AppHost host = startGame();
        // Reads off the start-up changes. The counts of 2 below expect each later read to hold
        // only what happened since the previous read.
        host.changes();

        String ftoken = loginToken(host);
        // The page is told of the login with code 20 and the same token.
        assertTrue(AppHost.jsCalls().contains("javascript:yx.sdkLayer.getSdkCom().onLoginSuccResp('20','" + ftoken + "')"));

        host.call("callLogout", "{}");
        // Logout and switch must each yield two page lines: sendExtraData('5') and logout().
        assertEquals(2, countLogout(host));
        host.call("callSwitchLogin", "{}");
        assertEquals(2, countLogout(host));

        host.back();
        // The first back is answered with button2, which must leave the process alive; the second
        // is confirmed with button1 and ends it.
        host.click("button2");
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        host.back();
        assertTrue(host.texts().contains("确定要退出游戏吗？"));
        host.click("button1");
        assertTrue(host.changes().contains("game: onExit 退出游戏！"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static int countLogout(AppHost host) {
        int n = 0;
        for (String line : host.changes()) {
            if (line.equals("page: javascript:yx.sdkLayer.sendExtraData('5')") || line.equals("page: javascript:yx.sdkLayer.logout()")) n++;
        }
        return n;
    }

    @Test
    public void evenVersionChannelLoginStoresBaseAccount() throws Exception {
        AppHost host = startGame();
        assertTrue(loginToken(host) != null);

        // Without changing GameServer.version, the channel account is stored as it is. Its name is
        // ch plus the uid QuickSDK saved in quicksdk_stub, its id is 10001, its token starts with
        // t, and the third-party flag is set.
        String uid = host.app.getSharedPreferences("quicksdk_stub", 0).getString("uid", null);
        List<UserBean> users = DBHelper.getInstance().getAllUsers();
        assertEquals(1, users.size());
        assertEquals("ch" + uid, users.get(0).getUName());
        assertEquals(10001, users.get(0).getUId());
        assertTrue(users.get(0).getToken().startsWith("t") && users.get(0).isThird());
    }

    @Test
    public void oddVersionSwitchesToCenterAccount() throws Exception {
        // Version 3 turns login toward the center account. Its login window opens, no onLogin is
        // reported, and activity results no longer reach the Quick plug-in.
        GameServer.version = 3;
        AppHost host = startGame();
        host.changes();
        host.call("callLogin", "{}");

        List<String> changes = host.changes();
        assertTrue(changes.toString(), changes.contains("window: 其他方式登录 | 本机号码一键登录"));
        assertFalse(changes.toString().contains("onLogin"));
        shadowOf(host.game).callOnActivityResult(1, 0, null);
        assertFalse(sdkLogs().contains("SSPSDK quick==>>act onActivityResult"));
    }

    @Test
    public void oddVersionWithNoSwitchKeepsChannelAccount() throws Exception {
        // NO_SWITCH set to 1 keeps the channel account even on version 3, so login completes and
        // one user is stored.
        PluginFactory.getInstance().getDevInfo().put("NO_SWITCH", "1");
        GameServer.version = 3;
        AppHost host = startGame();

        assertTrue(loginToken(host) != null);
        assertEquals(1, DBHelper.getInstance().getAllUsers().size());
    }

    @Test
    public void quickPayAnswersThroughChannel() throws Exception {
        AppHost host = startGame();
        loginToken(host);
        String pay = "{\"dataType\":3," + ROLE + ",\"roleId\":\"r1\",\"orderId\":\"o1\",\"productId\":\"p1\","
                + "\"productName\":\"60 gold\",\"productDesc\":\"d\",\"ratio\":10,\"productPrice\":600,\"ext\":\"x\"}";

        host.call("callPay", pay);
        // The first pay is unpaid and fails with that reason, while the order GameServer created
        // still carries sdkTypeId 1005.
        assertTrue(host.changes().contains("game: onPay 购买失败：orderId = pay failed: unpaid"));
        assertEquals(1005, GameServer.lastOrder().getInt("sdkTypeId"));

        // nextPayPaid makes the next Quick payment succeed. The success line quotes the orderNo of
        // GameServer's latest order, and the page gets onPaySuccResp.
        com.quicksdk.Payment.nextPayPaid = true;
        host.call("callPay", pay);
        List<String> changes = host.changes();
        assertTrue(changes.contains("game: onPay 购买成功：orderId = " + GameServer.lastOrder().getString("orderNo")));
        assertTrue(changes.contains("page: javascript:yx.sdkLayer.getSdkCom().onPaySuccResp()"));
    }

    @Test
    public void roleReportsAlsoSetQuickRoleInfo() throws Exception {
        AppHost host = startGame();
        com.quicksdk.User quick = com.quicksdk.User.getInstance();

        // Each role call replaces the Quick role info except level-up, which leaves r3 in place.
        // isCreateRole is true after select-server and false after create-role, and all four calls
        // reach GameServer.
        host.call("callSelectServerExtraData", "{\"dataType\":1," + ROLE + ",\"roleId\":\"r1\"}");
        assertEquals("r1", quick.getGameRoleInfo().getGameRoleID());
        assertTrue(quick.isCreateRole());
        host.call("callCreateRoleExtraData", "{\"dataType\":2," + ROLE + ",\"roleId\":\"r2\"}");
        assertEquals("r2", quick.getGameRoleInfo().getGameRoleID());
        assertFalse(quick.isCreateRole());
        host.call("callEnterGameExtraData", "{\"dataType\":3," + ROLE + ",\"roleId\":\"r3\"}");
        assertEquals("r3", quick.getGameRoleInfo().getGameRoleID());
        host.call("callLevelUpExtraData", "{\"dataType\":4," + ROLE + ",\"roleId\":\"r4\"}");
        assertEquals("r3", quick.getGameRoleInfo().getGameRoleID());
        assertEquals(4, GameServer.roleReports().size());
    }
}
