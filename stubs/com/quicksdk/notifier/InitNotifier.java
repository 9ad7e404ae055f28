/* Stand-in for the QuickSDK channel SDK (sign-in and billing): init result callback. */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String code, String msg);
}
