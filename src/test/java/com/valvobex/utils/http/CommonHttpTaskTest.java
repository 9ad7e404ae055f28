/*
 * Runs CommonHttpTask against a loopback HttpServer on a free port. Its /echo context writes back
 * the method, raw query, Content-Type and body as one line. Results reach the test in two steps:
 * listener stores them in a one-element array, and await polls that array while running the main
 * looper. get joins these two for GET calls, and the form and JSON encoders are checked through
 * what the server receives.
 */
package com.valvobex.utils.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnolix.zw.AppHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonHttpTaskTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void getAndPostReachServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            // Reads the request body byte by byte until end of stream; a GET has no body, so its
            // echo ends with an empty field.
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8")).getBytes("UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("name", "三 海");
            params.put("level", 3);
            params.put("none", null);

            // The space encodes as + and each Chinese character as three percent-encoded UTF-8
            // bytes. The null value becomes an empty value, and a GET carries no Content-Type,
            // which echoes as null.
            assertEquals("GET name=%E4%B8%89+%E6%B5%B7&level=3&none= null ",
                    get(url + "/echo?" + CommonHttpTask.map2form(params)));
            // The null entry is removed before the JSON call, so the expected body holds only name
            // and level, in LinkedHashMap insertion order.
            params.remove("none");
            final String[] got = new String[1];
            new CommonHttpTask().httpPost(url + "/echo", CommonHttpTask.map2json(params), "application/json", listener(got));
            assertEquals("POST null application/json {\"name\":\"三 海\",\"level\":3}", await(got));
            // A path with no context and, on the next line, a connection to port 1 must both end
            // in onFail rather than onSuccess.
            assertEquals("fail", get(url + "/missing"));
            assertEquals("fail", get("http://127.0.0.1:1/echo"));
            // Both an empty map and a null map encode to an empty string.
            assertEquals("", CommonHttpTask.map2form(new LinkedHashMap<String, Object>()));
            assertEquals("", CommonHttpTask.map2json(null));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    private static String get(String url) throws InterruptedException {
        String[] got = new String[1];
        new CommonHttpTask().httpGet(url, listener(got));
        return await(got);
    }

    /**
     * The one-element array lets the anonymous listener hand a value back; onFail stores the
     * marker string fail.
     */
    private static CommonHttpTask.CommonHttpListener listener(final String[] got) {
        return new CommonHttpTask.CommonHttpListener() {
            @Override public void onSuccess(String result) { got[0] = result; }
            @Override public void onFail() { got[0] = "fail"; }
        };
    }

    private static String await(String[] got) throws InterruptedException {
        // Polls up to 500 rounds of 20 ms, about 10 seconds. Each round idles the main looper so
        // that callbacks posted to the main thread run. A result still missing after that returns
        // as null.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }
}
