/* Stand-in for the QuickSDK channel SDK (sign-in and billing): logout result callback. */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String code, String msg);
}
