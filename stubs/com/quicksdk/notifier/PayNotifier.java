/* Stand-in for the QuickSDK channel SDK (sign-in and billing): payment result callback. */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String msg, String extrasParams);
}
