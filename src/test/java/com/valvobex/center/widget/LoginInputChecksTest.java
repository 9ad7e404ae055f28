/*
 * Drives the phone, code and account inputs of the login dialog and the phone-bind dialog through
 * AppHost. Each test checks the toast shown for each refused input and that a wrong code changes
 * nothing stored. GameServer holds the sent SMS codes, which the tests read back to type either
 * the right one or one that surely differs.
 */
package com.valvobex.center.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnolix.zw.AppHost;
import com.valvobex.center.AccountCenterTest;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.psdk.SSPSDKTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/** The input checks of MainLoginDialog and PhoneBindDialog, beyond those the job tests make. */
@RunWith(RobolectricTestRunner.class)
public class LoginInputChecksTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void mainLoginDialogChecks() throws Exception {
        AppHost host = AccountCenterTest.startPlain();
        host.call("callLogin", "{}");
        host.type("et_phone", "23800000000");
        host.click("tv_vcode");
        host.type("et_phone", "");
        host.click("btn_login");
        host.type("et_phone", " 13800000003 ");
        host.click("btn_login");
        // The three toasts come in order. A number starting with 2 is refused when the code is
        // requested, and an empty number is refused at login. The padded number passes once
        // trimmed, leaving only the missing code.
        assertEquals("[手机号格式不正确, 请输入手机号, 请输入验证码]", host.toasts().toString());

        host.click("tv_vcode");
        assertNotNull(GameServer.smsCode("13800000003"));
        // Typing whichever of 000000 and 111111 is not the sent code makes a wrong code certain.
        host.type("et_vcode", "000000".equals(GameServer.smsCode("13800000003")) ? "111111" : "000000");
        host.click("btn_login");
        assertTrue(host.toasts().contains("验证码错误"));
        host.type("et_vcode", GameServer.smsCode("13800000003"));
        host.click("btn_login");
        host.click("btn_denial");
        assertTrue(host.texts().startsWith("手机号登录/注册"));
        assertEquals(null, DBHelper.getInstance().getLastLoginUser());

        host.click("tv_left");
        host.type("et_name", "  abcde  ");
        host.type("et_pwd", "12345 ");
        host.click("btn_login");
        // Five characters remain after trimming, one short of the six required, so the name is
        // trimmed before its length is checked.
        assertTrue(host.toasts().contains("账号不能少于6位"));
        host.type("et_name", "player01");
        host.click("btn_login");
        assertTrue(host.toasts().contains("player01，欢迎回来！"));
    }

    @Test
    public void phoneBindDialogChecks() throws Exception {
        AppHost host = AccountCenterTest.startPlain();
        SSPSDKTest.login(host);
        host.click("btn_right");
        host.click("tv_vcode");
        host.click("btn_bind");
        host.type("et_phone", "1380000000");
        host.click("btn_bind");
        host.type("et_phone", "13800000002");
        host.click("btn_bind");
        // The empty number is refused both at tv_vcode and at btn_bind, and the ten-digit number
        // by its format. The eleven-digit number is refused only for its missing code.
        assertEquals("[player01，欢迎回来！, 请输入手机号, 请输入手机号, 手机号格式不正确, 请输入验证码]", host.toasts().toString());

        host.click("tv_vcode");
        host.type("et_code", "000000".equals(GameServer.smsCode("13800000002")) ? "111111" : "000000");
        host.click("btn_bind");
        assertTrue(host.toasts().contains("验证码错误"));
        assertTrue(host.texts().startsWith("绑定手机"));
        assertEquals("", DBHelper.getInstance().getLastLoginUser().getPhone());

        host.waitSeconds(60); // the code can be sent again
        host.click("rl_area_code");
        // With area item 3 chosen the request goes out under area code 853, where the four-digit
        // number is accepted.
        host.click("item_area_name", 3);
        host.type("et_phone", "6123");
        host.click("tv_vcode");
        assertNotNull(GameServer.smsCode(853, "6123"));
    }
}
