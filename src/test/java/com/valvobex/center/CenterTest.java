/*
 * Exercises the float button and its menu, the customer web page, the login dialog's contact
 * paths, one-key login and the exit dialog through AppHost. Tests log in with CenterSteps.login
 * and reach the menu through menu(), which first wakes a faded button; started intents are read
 * from host.intents and copied text through clip(). waitSeconds and ShadowSystemClock move the
 * app's clock, while the login throttle needs the real wait of CenterSteps.afterThrottle.
 */
package com.valvobex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnolix.zw.AppHost;
import com.valvobex.center.widget.LineProgressBar;
import com.valvobex.center.widget.WebActivity;
import com.valvobex.psdk.SSPSDKTest;
import com.valvobex.utils.SDKUtils;
import com.yx.sanhai.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CenterTest {

    @After
    public void tearDown() throws Exception {
        CenterSteps.reset();
    }

    @Test
    public void floatButtonFadesSnapsToAnEdgeAndServesItsMenu() throws Exception {
        AppHost host = CenterSteps.login();
        host.click("title_right");
        View button = host.find("game_float_iv"), root = button.getRootView();
        // After 3 s idle the button fades: its window loses the background and an animation set
        // runs.
        host.waitSeconds(3);
        assertNull(root.getBackground());
        assertTrue(button.getAnimation() instanceof AnimationSet);
        host.click("game_float_iv");
        assertNotNull(root.getBackground());
        host.drag("game_float_iv", 250, 20);
        // Dragged 250 px right, the window snaps past the right edge, x ending at the screen width
        // plus one.
        assertEquals(host.game.getResources().getDisplayMetrics().widthPixels + 1, ((WindowManager.LayoutParams) root.getLayoutParams()).x);

        menu(host, "float_menu_ll1");
        assertEquals(WebActivity.class.getName(), last(host).getComponent().getClassName());
        // The account page gets the last login user's token as a query parameter.
        assertTrue(last(host).getStringExtra("url").endsWith("/page/account?token=" + CenterSteps.user().getToken()));
        menu(host, "float_menu_rl");
        assertEquals("game_service", clip(host));
        assertTrue(host.texts().contains("公众号“game_service”已复制"));
        host.click("btn_right");
        assertEquals("com.tencent.mm", last(host).getComponent().getPackageName());
        menu(host, "float_menu_ll4");
        host.click("sw_auto");
        host.click("sw_float");
        host.click("title_right");
        // Both switches off, then closing, stores isAutoLogin as false and removes every
        // float-button window.
        assertFalse(SDKUtils.getSP(host.app, "isAutoLogin", true));
        assertEquals(0, CenterSteps.windowsWith(host, "game_float_iv"));
    }

    @Test
    public void forgottenPasswordLeadsToQqPhoneAndWeChat() throws Exception {
        AppHost host = loginDialog();
        host.click("tv_right");
        // btn_off_bind leads to the contact options for an account without a bound phone.
        host.click("btn_off_bind");
        host.click("rl_qq");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", last(host).getDataString());
        host.click("rl_tel");
        assertEquals(Intent.ACTION_DIAL, last(host).getAction());
        assertEquals("tel:4001234567", last(host).getDataString());
        host.click("tv_wxn");
        assertEquals("game_service", clip(host));
        host.click("btn_right");
        assertEquals("com.tencent.mm", last(host).getComponent().getPackageName());
    }

    @Test
    public void contactWithoutNumbersShowsTips() throws Exception {
        GameServer.customerQQ = "";
        GameServer.customerTEL = "";
        AppHost host = loginDialog();
        // Intent count before the taps: with no numbers set, the QQ and phone rows start nothing.
        int started = host.intents.size();
        host.click("tv_right");
        // btn_on_bind only answers with a toast pointing to SMS login.
        host.click("btn_on_bind");
        host.click("tv_right");
        host.click("btn_off_bind");
        host.click("rl_qq");
        host.click("rl_tel");
        List<String> toasts = host.toasts();
        assertEquals(Arrays.asList("请使用绑定的手机号，通过验证码登录", "暂无客服QQ", "暂无客服电话"), toasts.subList(toasts.size() - 3, toasts.size()));
        assertEquals(started, host.intents.size());
    }

    @Test
    public void customerPageShowsTitleProgressHistoryAndHandsOtherLinksToTheSystem() throws Exception {
        AppHost host = CenterSteps.login();
        host.click("title_right");
        menu(host, "float_menu_ll2");
        Activity web = host.activities.get(host.activities.size() - 1);
        // The page WebView is the container's first child.
        WebView page = (WebView) ((ViewGroup) host.find("ssc_web_act_container")).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.endsWith("/page/customer"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        // Calling the chrome client directly drives the title view and the progress bar.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "客服中心");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
        assertEquals("客服中心", ((TextView) host.find("ssc_web_act_title")).getText().toString());
        assertEquals(60f, ((LineProgressBar) host.find("ssc_web_act_lpb")).getProgress(), 0f);
        // A page link loads in the same WebView, while the weixin: link is handed to the system as
        // an intent.
        host.link(url + "?page=2");
        assertEquals(url + "?page=2", shadowOf(page).getLastLoadedUrl());
        host.link("weixin://dl/officialaccounts");
        assertEquals("weixin://dl/officialaccounts", last(host).getDataString());

        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).pushEntryToHistory(url + "?page=2");
        // With two history entries, back goes back in the page and keeps the activity; close
        // destroys it, and back in the game then asks to exit.
        host.click("ssc_web_act_back");
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(web.isFinishing());
        host.click("ssc_web_act_close");
        assertTrue(web.isDestroyed());
        host.back();
        assertTrue(host.texts().contains("确定要退出游戏吗？"));
    }

    @Test
    public void oneKeyLoginSignsInThroughTheAuthPage() throws Exception {
        // With one-key login left on, tapping the auth page's login view signs in as u10001 and
        // removes that page.
        AppHost host = AppHost.start(MainActivity.class);
        host.call("callLogin", "{}");
        assertNotNull(host.find("tv_other_login"));
        host.click("authsdk_login_view");

        assertEquals(0, CenterSteps.windowsWith(host, "tv_other_login"));
        assertEquals("u10001", CenterSteps.user().getUName());
        assertTrue(CenterSteps.js().contains("onLoginSuccResp('0','"));
    }

    @Test
    public void oneKeyFallsBackToTheLoginDialog() throws Exception {
        AppHost host = AppHost.start(MainActivity.class);
        lateLogin(host);
        assertEquals(2, CenterSteps.windowsWith(host, "et_phone"));
        host.back();
        host.back();
        // The shadow clock moved in lateLogin does not count for the throttle, which reads
        // wall-clock time.
        CenterSteps.afterThrottle();
        host.call("callLogin", "{}");
        host.click("tv_other_login");
        assertEquals(0, CenterSteps.windowsWith(host, "tv_other_login"));
        assertEquals(1, CenterSteps.windowsWith(host, "et_phone"));
        host.back();
        CenterSteps.afterThrottle();
        lateLogin(host); // a new attempt's early failure opens the login dialog again, as the first one did
        assertEquals(2, CenterSteps.windowsWith(host, "et_phone"));
        assertFalse(host.toasts().contains("一键登录失败，请使用其他方式登录"));
    }

    @Test
    public void centerLogsOutAndExitsThroughItsDialog() throws Exception {
        AppHost host = CenterSteps.login();
        host.click("title_right");
        host.call("callLogout", "{}");
        assertEquals(0, CenterSteps.windowsWith(host, "game_float_iv"));
        host.back();
        assertTrue(host.texts().contains("确定要退出游戏吗？"));
        // Confirming exit kills the app's process, which ShadowProcess records.
        host.click("btn_right");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Opens the login dialog in password mode, the app started without one-key login.
     */
    private static AppHost loginDialog() throws Exception {
        AppHost host = SSPSDKTest.startWithoutOneKey();
        host.call("callLogin", "{}");
        host.click("tv_left");
        return host;
    }

    /** A login call whose answers find the clock 6 s on: the auth page's 5 s are over. */
    private static void lateLogin(AppHost host) {
        host.prompt("callLogin", "{}");
        // prompt leaves the call unsettled, so the clock jump lands between the call and its
        // answers.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        host.settle();
    }

    /** Opens the float menu with a tap (a faded button wakes at a first one) and picks an item. */
    private static void menu(AppHost host, String item) {
        if (host.find("game_float_iv").getRootView().getBackground() == null) host.click("game_float_iv");
        host.click("game_float_iv");
        host.click(item);
    }

    private static Intent last(AppHost host) {
        // The most recent intent the app started; throws when none was started.
        return host.intents.get(host.intents.size() - 1);
    }

    private static String clip(AppHost host) {
        // Text of the primary clip's first item, where copy actions put the official-account name.
        return ((ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }
}
