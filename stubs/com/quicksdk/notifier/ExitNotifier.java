/* Stand-in for the QuickSDK channel SDK (sign-in and billing): exit result callback. */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String code, String msg);
}
