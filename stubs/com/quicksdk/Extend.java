/* Stand-in for the QuickSDK channel SDK (sign-in and billing): channel type (the stand-in has a single channel, 0). */
package com.quicksdk;

public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        return 0;
    }
}
