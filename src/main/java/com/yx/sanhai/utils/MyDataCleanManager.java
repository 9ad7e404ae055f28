package com.yx.sanhai.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Reports how much the app's cache folders hold.
 */
public class MyDataCleanManager {

    /**
     * Size of the internal cache folder plus the external one when mounted, e.g. "0K" or "1.5MB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // The external cache counts only while storage is mounted; a null getExternalCacheDir
        // counts 0.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            // A plain file counts by its length; a directory's own entry adds nothing.
            return file.length();
        }
        long size = 0;
        // listFiles gives null on an I/O error or when the folder cannot be read, and that folder
        // then counts 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Under 1 KB gives "0K"; otherwise the largest unit up to TB with at most two decimals.
     */
    private static String getFormatSize(double size) {
        double value = size / 1024;
        if (value < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        // Stops at TB, so 2048 TB shows as "2048TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Two decimals at most, rounded half up and with trailing zeros stripped: 1536 bytes gives
        // 1.5, which shows as "1.5KB", and 1024 bytes gives "1KB".
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + units[unit];
    }
}
