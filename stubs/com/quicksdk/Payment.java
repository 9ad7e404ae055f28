/* Stand-in for the QuickSDK channel SDK (sign-in and billing): no money moves; every payment answers unpaid
 * (PayNotifier.onFailed) unless a test has set {@link #nextPayPaid}, which makes the next pay succeed. */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.util.UUID;

public class Payment {
    private static final Payment instance = new Payment();

    /** Set only by a test: the next pay reports success, then the flag clears. */
    public static boolean nextPayPaid;

    public static Payment getInstance() {
        return instance;
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
        if (nextPayPaid) {
            nextPayPaid = false;
            QuickSDK.getInstance().payNotifier.onSuccess(UUID.randomUUID().toString(), order.getCpOrderID(), order.getExtrasParams());
        } else {
            QuickSDK.getInstance().payNotifier.onFailed(order.getCpOrderID(), "unpaid", order.getExtrasParams());
        }
    }
}
