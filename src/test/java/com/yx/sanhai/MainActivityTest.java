/*
 * Starts MainActivity through AppHost and checks what launch sets up, then drives the page bridge.
 * Bridge calls go through host.call and return the JSON answer. An unknown method returns null and
 * prints a message, which the test catches by swapping System.out. Prompts are also sent straight
 * to the WebChromeClient to check the origin and format rules.
 */
package com.yx.sanhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.JsPromptResult;

import com.selnolix.zw.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void launchLoadsGameUrlAndInitsSdk() throws Exception {
        AppHost host = AppHost.start(MainActivity.class);

        // The value of the time parameter is left open, so only the prefix of the URL is compared.
        assertTrue(shadowOf(host.webView).getLastLoadedUrl()
                .startsWith("https://web.example/androidsongshu/1.0.0/web-mobile/index.html?time="));
        assertTrue(host.webView.getSettings().getUserAgentString().endsWith(" webview-songshu/1 "));
        assertEquals(10008, shadowOf(host.game).getLastRequestedPermission().requestCode);
        // Init must have succeeded during launch, as seen in the change lines AppHost collects.
        assertTrue(host.changes().contains("game: onInit 初始化成功！"));
    }

    @Test
    public void pageBridgeAnswersChannelInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The gameVersion meta-data is set before the activity starts; callGetGameversion is
        // expected to answer with it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("gameVersion", "2.0.7");
        AppHost host = AppHost.start(MainActivity.class);

        assertEquals("{\"channel\":\"yinxiang\",\"versionName\":\"1.0.0\"}", host.call("callGetChannel", "{}"));
        assertEquals("{\"subChannel\":\"973272\"}", host.call("callGetSubChannel", "{}"));
        assertEquals("{\"gameversion\":\"2.0.7\"}", host.call("callGetGameversion", "{}"));
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        // Output is captured with autoflush in UTF-8 so the Chinese message can be searched;
        // finally restores the real stream even if the call throws.
        System.setOut(new PrintStream(said, true, "UTF-8"));
        try {
            assertEquals(null, host.call("callNotAllowed", "{}"));
        } finally {
            System.setOut(out);
        }
        assertTrue(said.toString("UTF-8").contains("callNotAllowed不是合法的方法"));
        // a page of another origin may not call the bridge
        JsPromptResult foreign = new JsPromptResult(r -> { });
        shadowOf(host.webView).getWebChromeClient().onJsPrompt(host.webView, "https://other.example/index.html",
                "js://webview?methodName=callGetChannel&param={}", "", foreign);
        // No result is set on the foreign prompt, so getStringResult stays null.
        assertEquals(null, foreign.getStringResult());
        // a prompt that is not a bridge call is left to the WebView's own handling
        assertFalse(shadowOf(host.webView).getWebChromeClient().onJsPrompt(host.webView, "", "hello", "", new JsPromptResult(r -> { })));
    }
}
