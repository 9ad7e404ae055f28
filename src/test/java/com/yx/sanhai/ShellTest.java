/*
 * Drives the shell around the game page: the debug reload button, callRefreshGame, callShare, the
 * back-key exit dialog, and lifecycle forwarding to adapters registered with SSPSDK. Reloads are
 * counted in RecordingWebView.LOADED, started intents are read from host.intents, and dialog text
 * comes from host.texts. Each test starts a fresh MainActivity.
 */
package com.yx.sanhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.Button;

import com.selnolix.zw.AppHost;
import com.selnolix.zw.R;
import com.selnolix.zw.RecordingWebView;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.adapter.ActivityAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void debugBuildReloadButtonReloadsGame() throws Exception {
        // The debuggable flag must be set before start; with it set, the activity adds a reload
        // button as the last child of mainLayout.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppHost host = AppHost.start(MainActivity.class);
        String url = shadowOf(host.webView).getLastLoadedUrl();
        ViewGroup main = host.game.findViewById(R.id.mainLayout);
        Button reload = (Button) main.getChildAt(main.getChildCount() - 1);

        reload.performClick();
        // settle lets the reload run before the loads are counted.
        host.settle();

        // Two loads of the same URL means the launch load plus one reload.
        assertEquals(2, Collections.frequency(RecordingWebView.LOADED, url));
    }

    @Test
    public void refreshGameReloadsGameUrl() throws Exception {
        AppHost host = AppHost.start(MainActivity.class);
        String url = shadowOf(host.webView).getLastLoadedUrl();
        ViewGroup main = host.game.findViewById(R.id.mainLayout);
        assertFalse(main.getChildAt(main.getChildCount() - 1) instanceof Button); // no debug button

        // The page call alone must cause the second load of the launch URL.
        host.call("callRefreshGame", "{}");

        assertEquals(2, Collections.frequency(RecordingWebView.LOADED, url));
    }

    @Test
    public void shareOpensShareSheet() throws Exception {
        AppHost host = AppHost.start(MainActivity.class);

        host.call("callShare", "{\"title\":\"三海\",\"content\":\"来玩\",\"url\":\"https://web.example/s\"}");

        // The share sheet is the last intent started: a chooser that wraps an ACTION_SEND in
        // EXTRA_INTENT.
        Intent chooser = host.intents.get(host.intents.size() - 1);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("三海", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("三海", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text extra joins content and url with a newline. The title goes to both the chooser
        // title and the subject.
        assertEquals("来玩\nhttps://web.example/s", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backKeyAsksThenExits() throws Exception {
        AppHost host = AppHost.start(MainActivity.class); // the center's exit UI: CenterTest
        ReflectionHelpers.setField(SSPUser.getInstance(), "userPlugin", null); // no exit UI

        // With userPlugin cleared, back shows the shell's own dialog; texts joins its title and
        // button labels with a vertical bar.
        host.back();
        assertEquals("退出游戏？ | 不 | 是的", host.texts());
        // Confirming with btn_right must report onExit, send extra data 5 to the page as the last
        // JavaScript call, and kill the process.
        host.click("btn_right");

        assertTrue(host.changes().contains("game: onExit 退出游戏！"));
        assertEquals("javascript:yx.sdkLayer.sendExtraData('5')", AppHost.jsCalls().get(AppHost.jsCalls().size() - 1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleReachesEveryHook() throws Exception {
        AppHost host = AppHost.start(MainActivity.class);
        final List<String> seen = new ArrayList<>();
        for (final String name : new String[]{"a", "b"}) {
            ActivityAdapter hook = new ActivityAdapter() {
                @Override public void onResume() { seen.add(name + "resume"); }
                @Override public void onPause() { seen.add(name + "pause"); }
                @Override public void onStop() { seen.add(name + "stop"); }
                @Override public void onRestart() { seen.add(name + "restart"); }
                @Override public void onDestroy() { seen.add(name + "destroy"); }
            };
            SSPSDK.getInstance().setActivity(hook);
            // Registering the same adapter twice must not make it fire twice; otherwise seen would
            // hold duplicate entries.
            SSPSDK.getInstance().setActivity(hook); // once only
        }

        // Each lifecycle step is driven through Instrumentation on the game activity, in the order
        // pause, stop, restart, resume, destroy.
        Instrumentation life = ShadowInstrumentation.getInstrumentation();
        life.callActivityOnPause(host.game);
        life.callActivityOnStop(host.game);
        life.callActivityOnRestart(host.game);
        life.callActivityOnResume(host.game);
        life.callActivityOnDestroy(host.game);

        // At every step a comes before b, which matches registration order, and each hook appears
        // once per step.
        assertEquals(Arrays.asList("apause", "bpause", "astop", "bstop", "arestart", "brestart", "aresume", "bresume",
                "adestroy", "bdestroy"), seen);
    }
}
