/*
 * Drives the account center end to end through AppHost: each test starts the main activity, sends
 * host calls such as callLogin and callLogout, taps and types into dialogs by view id name, then
 * checks toasts, screen texts, stored preferences, the user database and the JavaScript sent back
 * to the page. GameServer fields are set before a start or re-init so the app's answers carry
 * them, and repeat login calls are spaced with CenterSteps.afterThrottle because a second call
 * within 3 s is refused.
 */
package com.valvobex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.zw.AppHost;
import com.valvobex.center.bean.UserBean;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.psdk.SSPSDKTest;
import com.valvobex.utils.SDKUtils;
import com.yx.sanhai.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gameserver.GameServer;

/** Jobs 18-25: the account center of the mother package, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {

    @After
    public void tearDown() throws Exception {
        // AppHost keeps state in static members such as jsCalls() and windows(); reset runs after
        // every test, pass or fail.
        AppHost.reset();
    }

    /** Starts without one-key login, so callLogin opens the login dialog. */
    public static AppHost startPlain() throws Exception {
        // Set before the start so it is in place from the app's first answers.
        GameServer.isOpenedVerify = 0;
        return SSPSDKTest.startWithoutOneKey();
    }

    /** From the login dialog in SMS mode: password login of a new name, the bind prompt put off. */
    static void pwdLogin(AppHost host, String name) {
        // tv_left switches to password mode; "secret1" has seven characters, over the
        // six-character minimum that passwordLoginChecksInput checks.
        host.click("tv_left");
        host.type("et_name", name);
        host.type("et_pwd", "secret1");
        host.click("btn_login");
        host.click("btn_left");
    }

    static boolean changed(AppHost host, String text) {
        // Returns at the first line holding the text; an empty list gives false.
        for (String line : host.changes()) if (line.contains(text)) return true;
        return false;
    }

    @Test
    public void initSavesCenterSettings() throws Exception {
        // Set before the start so the init answer carries them; the phone, official-account and
        // auth-key values checked below are not set by this test.
        GameServer.customerQQ = "12345678";
        GameServer.areaCodes = new String[]{"中国+86", "日本+81"};
        AppHost host = AppHost.start(MainActivity.class);

        assertEquals(SSCenter.Status.Initialized, SSCenter.getInstance().getStatus());
        assertEquals("12345678", SDKUtils.getSP(host.app, "customerQQ", ""));
        assertEquals("4001234567", SDKUtils.getSP(host.app, "customerTEL", ""));
        assertEquals("game_service", SDKUtils.getSP(host.app, "wxOfficeNo", ""));
        assertEquals("stand-in-auth-key", SDKUtils.getSP(host.app, "aliPhoneAuthKey", ""));
        // The areas are saved as a JSON array of the strings as given, name and code still joined
        // by '+'.
        assertEquals("[\"中国+86\",\"日本+81\"]", SDKUtils.getSP(host.app, "areas", ""));
        assertTrue(host.changes().contains("game: onInit 初始化成功！"));
    }

    @Test
    public void loginEntryFollowsStoredAccountAndRefusesEarlyCalls() throws Exception {
        GameServer.isOpenedVerify = 0;
        AppHost host = AppHost.start(MainActivity.class);
        // The result is dropped so that changed() below sees only lines from the calls after the
        // start.
        host.changes();
        SSCenter.getInstance().setStatus(SSCenter.Status.Default);
        host.call("callLogin", "{}");
        assertTrue(changed(host, "not init success!"));

        SSCenter.getInstance().setStatus(SSCenter.Status.Initialized);
        // prompt does not settle, so both calls are queued before either is handled; settle then
        // runs them, the first opening the one-key page and the second being refused.
        host.prompt("callLogin", "{}");
        host.prompt("callLogin", "{}"); // at once, within the 3 s
        host.settle();
        assertTrue(host.texts().contains("本机号码一键登录"));
        assertTrue(changed(host, "frequently call login!"));

        host.click("tv_other_login");
        pwdLogin(host, "player01");
        // With an account already signed in, callLogin logs straight in and the welcome toast
        // appears a second time, giving the count of 2.
        CenterSteps.afterThrottle();
        host.call("callLogin", "{}");
        assertEquals(2, host.toasts().stream().filter(t -> t.equals("player01，欢迎回来！")).count());
        host.click("btn_left");

        // Once logged out, callLogin opens the account-login dialog with the stored name instead
        // of signing in.
        host.call("callLogout", "{}");
        CenterSteps.afterThrottle();
        host.call("callLogin", "{}");
        assertTrue(host.texts().startsWith("账号登录 | player01 | "));
    }

    @Test
    public void smsLoginSendsCodeAndAcceptsProtocol() throws Exception {
        AppHost host = startPlain();
        host.call("callLogin", "{}");
        host.click("tv_vcode");
        host.type("et_phone", "12345");
        host.click("tv_vcode");
        assertEquals("[请输入手机号, 手机号格式不正确]", host.toasts().toString());

        host.type("et_phone", "13800000001");
        host.click("tv_vcode");
        TextView send = (TextView) host.find("tv_vcode");
        // For example, if the answer took 2 s the label reads "58s" and left is 58; waiting that
        // long ends the countdown, resetting the label and enabling the button.
        int left = Integer.parseInt(send.getText().toString().replace("s", "")); // 60, less the time the answer took
        assertTrue(left > 45 && left <= 60);
        assertFalse(send.isEnabled());
        host.waitSeconds(left);
        assertEquals("重新发送", send.getText().toString());
        assertTrue(send.isEnabled());

        // GameServer.smsCode gives the code sent to that number; a number new to the device gets
        // the user agreement before login completes.
        host.type("et_vcode", GameServer.smsCode("13800000001"));
        host.click("btn_login");
        assertTrue(host.texts().startsWith("用户协议"));
        host.click("btn_agree");
        assertTrue(host.toasts().contains("13800000001，欢迎回来！"));
        assertTrue(AppHost.jsCalls().get(0).startsWith("javascript:yx.sdkLayer.getSdkCom().onLoginSuccResp('0',"));
    }

    @Test
    public void passwordLoginChecksInput() throws Exception {
        AppHost host = startPlain();
        host.call("callLogin", "{}");
        assertTrue(host.texts().startsWith("手机号登录/注册"));
        assertFalse(host.texts().contains("本机号码一键登录"));
        host.click("tv_left");
        host.click("btn_login");
        host.type("et_name", "play");
        host.type("et_pwd", "secret1");
        host.click("btn_login");
        host.type("et_name", "player01");
        host.type("et_pwd", "12345");
        host.click("btn_login");
        // One toast per failed tap, in order: both fields empty, a four-letter name, then a
        // five-character password; six characters is accepted, as the next step shows.
        assertEquals("[账号或密码不能为空, 账号不能少于6位, 密码不能少于6位]", host.toasts().toString());

        host.type("et_pwd", "123456");
        host.click("btn_login");
        assertTrue(host.toasts().contains("player01，欢迎回来！"));
        assertEquals("player01", DBHelper.getInstance().getLastLoginUser().getUName());
    }

    @Test
    public void areaCodePickerUsesInitList() throws Exception {
        GameServer.areaCodes = new String[0];
        AppHost host = startPlain();
        host.call("callLogin", "{}");
        host.click("rl_area_code");
        assertEquals("[暂无可选的国家或地区]", host.toasts().toString());

        GameServer.areaCodes = new String[]{"中国+86", "中国香港+852"};
        // Running init again with the listener already set reloads the list; settle lets its
        // answer arrive before the picker opens.
        SSCenter.getInstance().init(host.game, SSCenter.getInstance().getListener());
        host.settle();
        host.click("rl_area_code");
        // Each entry is split at '+' into a name view and a code view, giving four texts for two
        // entries.
        assertEquals("中国 | +86 | 中国香港 | +852", host.texts());
        // 2 picks the second item with that id, so the shown code becomes +852 and the SMS code is
        // then sent under area 852.
        host.click("item_area_name", 2);
        assertEquals("+852", ((TextView) host.find("tv_area_code")).getText().toString());
        host.type("et_phone", "61234567");
        host.click("tv_vcode");
        assertTrue(GameServer.smsCode(852, "61234567") != null);
    }

    @Test
    public void accountsDialogSwitchesDeletesAndAdds() throws Exception {
        AppHost host = startPlain();
        host.call("callLogin", "{}");
        pwdLogin(host, "player01");
        host.call("callLogout", "{}");
        CenterSteps.afterThrottle();
        host.call("callLogin", "{}");
        host.click("rl_show_list");
        host.click("ll_add_user");
        pwdLogin(host, "player02");
        host.call("callLogout", "{}");
        CenterSteps.afterThrottle();
        host.call("callLogin", "{}");
        // The most recent login is shown first; the list holds player02 then player01, so row 2
        // switches to player01.
        assertEquals("player02", ((TextView) host.find("tv_uname")).getText().toString());
        host.click("rl_show_list");
        assertEquals(2, ((ListView) host.find("lv_users")).getChildCount());
        host.click("ssc_rl_item", 2);
        assertEquals("player01", ((TextView) host.find("tv_uname")).getText().toString());
        host.click("btn_login");
        assertEquals("player01，欢迎回来！", host.toasts().get(host.toasts().size() - 1));

        host.call("callLogout", "{}");
        CenterSteps.afterThrottle();
        host.call("callLogin", "{}");
        host.click("rl_show_list");
        // ll_del_user turns on delete mode; the first delete icon is player01's row, the last
        // login, so confirming leaves player02 shown.
        host.click("ll_del_user");
        host.click("ssc_iv_del_user");
        assertTrue(host.texts().startsWith("确定删除该账号的登录记录吗？"));
        host.click("btn_right");
        assertEquals("player02", ((TextView) host.find("tv_uname")).getText().toString());
        List<UserBean> users = DBHelper.getInstance().getAllUsers();
        assertEquals(1, users.size());
        host.click("ssc_iv_del_user");
        host.click("btn_right");
        assertTrue(host.toasts().contains("账号记录已全部删除，请重新登录"));
        assertTrue(host.texts().startsWith("手机号登录/注册"));
        // With no records left, getAllUsers returns null rather than an empty list.
        assertEquals(null, DBHelper.getInstance().getAllUsers());
    }

    @Test
    public void loginSuccessSavesAccountAndShowsPrompts() throws Exception {
        // Unlike startPlain this start leaves GameServer.isOpenedVerify as it is, and here the
        // real-name dialog follows the bind prompt.
        AppHost host = SSPSDKTest.startWithoutOneKey();
        SSPSDKTest.login(host);

        UserBean saved = DBHelper.getInstance().getLastLoginUser();
        assertEquals("player01", saved.getUName());
        assertTrue(changed(host, "game: onLogin 登录成功"));
        assertTrue(host.toasts().contains("player01，欢迎回来！"));
        assertTrue(host.find("game_float_iv").isShown());
        assertTrue(host.texts().startsWith("您的账号还未绑定手机"));
        host.click("btn_left");
        assertTrue(host.texts().startsWith("实名认证"));
        host.click("title_right");
        assertTrue(host.toasts().contains("您当前为游客模式，剩余体验时间60分钟，实名认证后可继续游戏"));
    }

    @Test
    public void phoneBindStoresPhone() throws Exception {
        AppHost host = startPlain();
        SSPSDKTest.login(host);
        host.click("btn_right");
        assertTrue(host.texts().startsWith("绑定手机"));
        host.type("et_phone", "13800000002");
        host.click("tv_vcode");
        host.type("et_code", GameServer.smsCode("13800000002"));
        host.click("btn_bind");

        assertTrue(host.toasts().contains("手机绑定成功"));
        assertEquals("13800000002", DBHelper.getInstance().getLastLoginUser().getPhone());
        // The bind uses the code up: the server no longer holds one for that number.
        assertEquals(null, GameServer.smsCode("13800000002"));
    }
}
