/*
 * Checks the app's play-time limits: each test sets the local clock to about 12:30 with
 * CenterSteps.hour, logs in, and moves time with host.waitSeconds, then reads the minutes counted
 * for the last login user, the dialogs shown and the logout JavaScript sent to the page.
 * GameServer.antiAddicationMode and isHoliday choose the rules before the start.
 */
package com.valvobex.center;

import static com.valvobex.center.CenterSteps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selnolix.zw.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {

    @After
    public void tearDown() throws Exception {
        // Restores the time zone that hour() changed, then AppHost's state.
        CenterSteps.reset();
    }

    @Test
    public void guestPlaysSixtyMinutesThenModeOneLogsOut() throws Exception {
        CenterSteps.hour(12);
        AppHost host = CenterSteps.login();
        host.click("title_right");

        assertTrue(CenterSteps.js().contains("onLoginSuccResp('0','"));
        assertTrue(host.toasts().contains("您当前为游客模式，剩余体验时间60分钟，实名认证后可继续游戏"));
        // 59 minutes give a count of 59; one more minute reaches the guest limit of 60.
        host.waitSeconds(59 * 60);
        assertEquals(59, user().getLoginedTime());
        host.waitSeconds(60);
        assertTrue(host.texts().contains("游客体验时间已到，请完成实名认证后继续游戏"));
        host.click("btn_left");
        assertTrue(CenterSteps.js().contains("javascript:yx.sdkLayer.logout()"));

        CenterSteps.afterThrottle();
        host.call("callLogin", "{}");
        host.click("btn_login");
        host.click("btn_left");
        host.click("title_right");
        // Guest minutes carry over to a new login, so the limit dialog returns right after it.
        host.back(); // the time-over dialog stays until a button is chosen
        assertTrue(host.texts().startsWith("您的游客体验时间已满60分钟"));
    }

    @Test
    public void minorsStopAtNinetyOnSchoolDaysAndModeTwoNeedsRealNameFirst() throws Exception {
        GameServer.antiAddicationMode = 2;
        CenterSteps.hour(12);
        AppHost host = CenterSteps.login();
        // In mode 2 the real-name dialog cannot be skipped: its skip control is hidden.
        assertEquals(View.GONE, host.find("title_right").getVisibility());
        CenterSteps.verify(host, "张三", CenterSteps.id(14));
        host.click("btn_right");

        assertTrue(host.texts().contains("您是未成年用户，游戏时长将受到防沉迷限制"));
        // Time spent on the minors notice is not counted: two minutes there leave the count at 0.
        host.waitSeconds(120);
        assertEquals(0, user().getLoginedTime());
        host.click("btn_right");
        host.waitSeconds(89 * 60);
        assertEquals(89, user().getLoginedTime());
        assertFalse(host.texts().contains("已满"));
        host.waitSeconds(60);
        assertTrue(host.texts().contains("您今日游戏时间已满1.5小时，请注意休息，明天再来吧"));
        host.click("btn_right");
        assertTrue(CenterSteps.js().contains("javascript:yx.sdkLayer.logout()"));
    }

    @Test
    public void holidaysGiveMinorsThreeHoursAndModeThreeStartsTheCountOver() throws Exception {
        GameServer.antiAddicationMode = 3;
        GameServer.isHoliday = 1;
        CenterSteps.hour(12);
        AppHost host = CenterSteps.login();
        CenterSteps.verify(host, "张三", CenterSteps.id(14));
        host.click("btn_right");

        host.waitSeconds(179 * 60);
        assertFalse(host.texts().contains("已满"));
        host.waitSeconds(60);
        assertTrue(host.texts().contains("您今日游戏时间已满3小时，请注意休息，明天再来吧"));
        // In mode 3 closing the limit dialog resets the count to 0 with no logout, and counting
        // goes on.
        host.click("btn_right");
        assertEquals(0, user().getLoginedTime());
        host.waitSeconds(60);
        assertEquals(1, user().getLoginedTime());
        assertFalse(CenterSteps.js().contains("logout"));
    }
}
