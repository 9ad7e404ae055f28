/*
 * Checks OrderPollTask's polling of an order's paid state against GameServer, and its notify call,
 * collecting every answer in one HttpTaskTest.Answers. An order is opened through the pay bridge
 * first, and settle waits for each task before the next one starts.
 */
package com.valvobex.psdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnolix.zw.AppHost;
import com.valvobex.psdk.SSPPayTest;
import com.valvobex.psdk.SSPSDKTest;
import com.valvobex.utils.http.HttpTaskTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class OrderPollTaskTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void pollRetriesUntilPaidOrAttemptsRunOut() throws Exception {
        GameServer.isOpenedVerify = 0;
        AppHost host = SSPSDKTest.startWithoutOneKey();
        SSPSDKTest.login(host);
        host.call("callPay", SSPPayTest.order(600));
        final String orderNo = GameServer.lastOrder().getString("orderNo");
        HttpTaskTest.Answers answers = new HttpTaskTest.Answers();

        long start = System.nanoTime();
        new OrderPollTask(host.app).check(orderNo, answers, 2, 1);
        host.settle();
        // With arguments 2 and 1 on an unpaid order, the check takes over two seconds and gives
        // one unpaid answer.
        assertTrue(System.nanoTime() - start > 2e9);
        // The count of unpaid log lines so far is the point from which the watcher thread waits
        // for one more.
        final int unpaid = unpaidAnswers();
        new Thread(() -> { // pays once the next poll has been answered unpaid, so a retry finds it paid
            try {
                while (unpaidAnswers() == unpaid) Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            GameServer.pay(orderNo);
        }).start();
        new OrderPollTask(host.app).check(orderNo, answers, 4, 1);
        host.settle();
        new OrderPollTask(host.app).notify(orderNo, "ch-1", answers, 1, 0);
        host.settle();

        String paid = "ok {\"orderNo\":\"" + orderNo + "\",\"amount\":600}";
        assertEquals(Arrays.asList("1 订单未支付", paid, paid), answers.said);
        // notify passes its channel text on to the server, which stores it with the order.
        assertEquals("ch-1", GameServer.lastOrder().getString("notifyChannelInfo"));
    }

    private static int unpaidAnswers() {
        int n = 0;
        // Counts SSPSDK log lines holding the unpaid text; the watcher thread pays once this count
        // rises.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SSPSDK")) if (item.msg.contains("订单未支付")) n++;
        return n;
    }
}
