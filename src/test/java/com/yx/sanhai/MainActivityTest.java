package com.yx.sanhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;

import com.selnolix.zw.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void launchLoadsGameUrlAndInitsSdk() throws Exception {
        AppHost host = AppHost.start(MainActivity.class);

        assertTrue(shadowOf(host.webView).getLastLoadedUrl()
                .startsWith("https://web.example/androidsongshu/1.0.0/web-mobile/index.html?time="));
        assertTrue(host.webView.getSettings().getUserAgentString().endsWith(" webview-songshu/1 "));
        assertEquals(10008, shadowOf(host.game).getLastRequestedPermission().requestCode);
        assertTrue(host.changes().contains("game: onInit 初始化成功！"));
    }

    @Test
    public void pageBridgeAnswersChannelInfo() throws Exception {
        AppHost host = AppHost.start(MainActivity.class);

        assertEquals("{\"channel\":\"yinxiang\",\"versionName\":\"1.0.0\"}", host.call("callGetChannel", "{}"));
        assertEquals("{\"subChannel\":\"973272\"}", host.call("callGetSubChannel", "{}"));
        assertEquals("{\"gameversion\":\"1.0.0\"}", host.call("callGetGameversion", "{}"));
        assertEquals(null, host.call("callNotAllowed", "{}"));
        // a prompt that is not a bridge call is left to the WebView's own handling
        assertFalse(shadowOf(host.webView).getWebChromeClient().onJsPrompt(host.webView, "", "hello", "", new JsPromptResult(r -> { })));
    }
}
