package com.yx.sanhai.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class CommonUtils {

    /**
     * True for a debuggable build (android:debuggable, set by debug builds).
     */
    public static boolean isApkInDebug(Context context) {
        // Reads the installed app's flag, so any build with android:debuggable set counts,
        // whatever it is named.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
