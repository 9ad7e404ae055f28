/*
 * Starts GameServer, sends four HttpTask posts and checks that Answers records each reply. A
 * success is stored as ok plus the data JSON, and a failure as its code and message. host.settle()
 * after each post lets that reply land before the next request, which keeps said in request order.
 */
package com.valvobex.utils.http;

import static org.junit.Assert.assertEquals;

import com.selnolix.zw.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** Writes down each answer a listener gets. */
    public static class Answers extends HttpListener {
        public final List<String> said = new ArrayList<>();

        @Override
        public void onResponse(JSONObject data) {
            // The JSONObject is stored through its toString, so the expected text is compact JSON.
            said.add("ok " + data);
        }

        @Override
        public void onFailed(int code, String msg) {
            said.add(code + " " + msg);
        }
    }

    @Test
    public void answersReachListenerByCode() throws Exception {
        GameServer.start(GameServer.PORT);
        AppHost host = new AppHost();
        Answers answers = new Answers();
        Map<String, Object> token = new HashMap<>();
        token.put("token", "unknown");
        new HttpTask(host.app).doPost("/fusion-user/fusion/init", null, answers);
        host.settle();
        // An unknown token must yield code 1 with the server's own message, not the network-error
        // text.
        new HttpTask(host.app).doPost("/user/s/u/tokenLogin", token, answers);
        host.settle();
        new HttpTask(host.app).doPost("/page/customer", null, answers, 2, null);
        host.settle();
        // An unknown path, like the five-argument call above, must end with code -1 and the
        // network-error text.
        new HttpTask(host.app).doPost("/nowhere", null, answers);
        host.settle();

        assertEquals(Arrays.asList("ok {\"version\":2}", "1 登录已失效，请重新登录", "-1 网络异常，请稍后重试", "-1 网络异常，请稍后重试"), answers.said);
    }
}
