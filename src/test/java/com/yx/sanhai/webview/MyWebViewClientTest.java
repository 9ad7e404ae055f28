/*
 * Serves a one-byte body from a loopback server and asks the game WebView's client whether to
 * intercept three URLs. JSON and MP3 requests must be answered by the client and written to the
 * cache folder. An HTML request must return null, so the WebView loads it itself.
 */
package com.yx.sanhai.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import com.selnolix.zw.AppHost;
import com.sun.net.httpserver.HttpServer;
import com.yx.sanhai.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewClientTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void addedTypesComeFromTheCacheFolderOthersPassThrough() throws Exception {
        AppHost host = AppHost.start(MainActivity.class);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The content length of 1 matches the single byte written.
            ex.sendResponseHeaders(200, 1);
            ex.getResponseBody().write('x');
            ex.close();
        });
        server.start();
        try {
            WebViewClient client = shadowOf(host.webView).getWebViewClient();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertNotNull(client.shouldInterceptRequest(host.webView, base + "/d.json"));
            assertNotNull(client.shouldInterceptRequest(host.webView, base + "/m.mp3"));
            assertNull(client.shouldInterceptRequest(host.webView, base + "/index.html"));
            // Two files, one for each intercepted URL; the HTML request adds none.
            assertEquals(2, new File(host.app.getCacheDir(), "cache_path_name").list().length);
        } finally {
            server.stop(0);
        }
    }
}
