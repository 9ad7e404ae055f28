/* Stand-in for the QuickSDK channel SDK (sign-in and billing): the application base class; it adds nothing to
 * android.app.Application. */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
