package com.valvobex.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.valvobex.psdk.plugin.PluginFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Static helpers shared by the SDK: sizes and drawables, one preferences file, manifest meta-data,
 * assets, times, contact intents and device ids.
 */
public class SDKUtils {
    private static final String TAG = "SDKUtils";
    /**
     * Every getSP and saveSP uses this one file; renaming it leaves values already stored unread.
     */
    private static final String SP_NAME = "ssp_sdk_sp";

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 1.5 dp at density 3 gives 4.5 + 0.5, which is 5
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Follows the current configuration, so width and height swap when the screen rotates.
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static GradientDrawable cornerDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // radius is in pixels; convert dp with dip2px first.
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Rounded background that shows the pressed colour while pressed and the normal one otherwise.
     */
    public static StateListDrawable btnSelector(int normalColor, int pressedColor, int radius) {
        StateListDrawable selector = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, and the empty set matches every
        // state, so the pressed entry has to be added first.
        selector.addState(new int[]{android.R.attr.state_pressed}, cornerDrawable(pressedColor, radius));
        selector.addState(new int[]{}, cornerDrawable(normalColor, radius));
        return selector;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getSP(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static boolean getSP(Context context, String key, boolean defValue) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void saveSP(Context context, String key, String value) {
        // apply writes to disk in the background; getSP in the same process sees the value at
        // once.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void saveSP(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * One editor and one apply, so all entries are stored together. A null value removes its key.
     */
    public static void saveSP(Context context, Map<String, String> values) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * The application's manifest meta-data; an empty Bundle when there is none.
     */
    public static Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest has no meta-data entries.
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            SDKLogger.e(TAG, "getMetaData exception: " + e.getLocalizedMessage());
        }
        return new Bundle();
    }

    /**
     * The meta-data value as text, whatever its type (e.g. true or 20); "" when absent.
     */
    public static String getMetaData(Context context, String key) {
        // The Bundle overload never returns null, so no check is needed before get.
        Object value = getMetaData(context).get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * assets/ssp_dev_info.properties as key-value pairs; empty when the asset is absent.
     */
    public static ArrayMap<String, String> getDevInfo(Context context) {
        ArrayMap<String, String> devInfo = new ArrayMap<>();
        String value = getAssetsFile(context, PluginFactory.DEV_INFO_PATH, true);
        if (value == null) {
            return devInfo;
        }
        try {
            Properties properties = new Properties();
            // Loading from a StringReader keeps the UTF-8 text intact; loading from the raw stream
            // would read it as ISO-8859-1. When a key repeats, its last value wins.
            properties.load(new StringReader(value));
            for (String name : properties.stringPropertyNames()) {
                devInfo.put(name, properties.getProperty(name));
            }
        } catch (Exception e) {
            SDKLogger.e(TAG, "getDevInfo exception: " + e.getLocalizedMessage());
        }
        return devInfo;
    }

    /**
     * The asset's text read as UTF-8, or null when it is absent. The text is returned as stored:
     * nothing is decoded, whatever isEncrypted says.
     */
    public static String getAssetsFile(Context context, String fileName, boolean isEncrypted) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read may fill only part of the buffer, so len decides how many bytes are kept.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoded as UTF-8 whatever the device's default charset is.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Logged at debug level only; the caller gets null and decides what to do.
            SDKLogger.d(TAG, fileName + " not readable: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * A login time in seconds as local date and time, e.g. "2024-05-01 08:30".
     */
    public static String getLastTime(long seconds) {
        // The multiplication is done in long, so large second counts do not overflow. Uses the
        // default locale and time zone: 0 gives "1970-01-01 08:00" at UTC+8. A new formatter is
        // made on every call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /**
     * Whether a time in ms lies before today's midnight, so the next login is the first of the day.
     */
    public static boolean isFirstLoginedInToday(long lastTime) {
        // Local midnight in the default time zone: a lastTime of 23:59 yesterday gives true, and
        // 00:01 today gives false.
        Calendar midnight = Calendar.getInstance();
        // HOUR_OF_DAY, not HOUR, which is the 12-hour field and would leave noon in the afternoon.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return lastTime < midnight.getTimeInMillis();
    }

    /**
     * 22:00 up to 08:00, when minors may not play.
     */
    public static boolean isNightTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The range wraps past midnight, hence the or: 22:00 counts as night and 08:00 does not.
        return hour >= 22 || hour < 8;
    }

    public static void qqChat(Context context, String qq) {
        startOrToast(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)), "ssc_start_qq_error");
    }

    public static void callUS(Context context, String tel) {
        startOrToast(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)), "ssc_call_us_error");
    }

    public static void startWXClient(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An explicit component, so only that package's launcher activity can take the intent.
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        startOrToast(context, intent, "ssc_start_wx_error");
    }

    /**
     * Shows the named error string when no app takes the intent.
     */
    private static void startOrToast(Context context, Intent intent, String errorName) {
        try {
            // NEW_TASK lets a non-activity context, such as the application, start the activity;
            // without it startActivity throws. The catch also covers a missing app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // errorName is a string resource name looked up when the error happens.
            Toast.makeText(context, ResourceHelper.getStringById(context, errorName), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // SecurityException without READ_PHONE_STATE, and always for ordinary apps from Android 10.
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stable id made from the build fields and the Android id, for devices that give no IMEI.
     */
    public static String getPseudoID(Context context) {
        String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // The same build fields and Android id always give the same UUID, because String.hashCode
        // is fixed. Each int hash is sign-extended into one long half.
        return new UUID(build.hashCode(), getAndroidID(context).hashCode()).toString();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Since Android 6 this returns 02:00:00:00:00:00 on every device.
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getRelease() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }
}
