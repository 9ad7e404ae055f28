package com.yx.sanhai.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.selnolix.zw.AppHost;
import com.sun.net.httpserver.HttpServer;
import com.yx.sanhai.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewClientTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void staticResourcesComeFromCacheFetchedOnce() throws Exception {
        AppHost host = AppHost.start(MainActivity.class);
        final Map<String, Integer> hits = new TreeMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            synchronized (hits) { hits.merge(path, 1, Integer::sum); }
            byte[] body = ("body of " + path).getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            WebViewClient client = shadowOf(host.webView).getWebViewClient();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String[][] cached = {{"/a.png", "image/png"}, {"/g/x.js?v=2", "application/javascript"},
                    {"/d.json", "application/json"}, {"/m.mp3", "audio/mpeg"}};
            for (String[] c : cached) {
                for (int i = 0; i < 2; i++) {
                    WebResourceResponse r = client.shouldInterceptRequest(host.webView, base + c[0]);
                    assertEquals(c[1], r.getMimeType());
                    assertEquals("body of " + c[0].replaceAll("\\?.*", ""), read(r.getData()));
                }
            }
            assertNull(client.shouldInterceptRequest(host.webView, base + "/index.html"));
            assertNull(client.shouldInterceptRequest(host.webView, base + "/notes.txt"));

            assertEquals("{/a.png=1, /d.json=1, /g/x.js=1, /m.mp3=1}", hits.toString());
            assertEquals(4, new File(host.app.getCacheDir(), "cache_path_name").list().length);
        } finally {
            server.stop(0);
        }
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
