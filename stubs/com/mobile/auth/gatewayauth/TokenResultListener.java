/* Stand-in for the one-key phone login SDK (sign-in stand-in, no carrier or network): receives the JSON results of the auth page. */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
