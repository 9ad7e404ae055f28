/*
 * Central singleton that connects a host game to plugins through two lifecycles. On the
 * application side, onAppAttachBaseContext reads manifest meta-data, loads plugin info and builds
 * proxy applications by reflection, and onAppCreate and onAppConfigurationChanged pass events on
 * to them. On the activity side, onCreate reads the game and channel ids, initialises the user,
 * pay and ad-tracking singletons, and then each activity callback is passed to the IActivity
 * plugins registered through setActivity. It also holds the shared game listener, the current
 * activity and application, and an OAID cached in shared preferences.
 */
package com.valvobex.psdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valvobex.psdk.plugin.IActivity;
import com.valvobex.psdk.plugin.IApplication;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.utils.OAIDHelper;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SSP 通用渠道SDK接口类
 */
public class SSPSDK {

    private static final String TAG = "SSPSDK";
    // ChannelSDK version
    public final static String VERSION = "4.0.4";

    /**
     * 通过反射创建的代理Application类名列表所在的meta-data键
     */
    public final static String PLUGIN_PROXY_APP_NAME = "SSP_PLUGIN_PROXY_APP";

    /**
     * Stays empty until onAppCreate reads a cached value or the asynchronous lookup reports one.
     */
    private String oaid = "";
    private static SSPSDK mInstance;
    /**
     * Defaults kept unless onCreate finds an override: the game and channel ids come from the
     * activity's meta-data, and the SDK id comes from the plugin factory's dev info.
     */
    private int gameId = 20;
    private int channelId = 973272;
    private int sdkId = 1002;

    private Handler mainThreadHandler;

    private Activity mActivity;
    private Application mApplication;
    private GameListener mListener;

    /**
     * Filled by setActivity and by onAppAttachBaseContext; every forwarding loop walks them in
     * insertion order.
     */
    private List<IActivity> iActivities = new ArrayList<>();
    private List<IApplication> iApplications = new ArrayList<>();

    private SSPSDK() {
        mainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized SSPSDK getInstance() {
        if (mInstance == null) {
            mInstance = new SSPSDK();
        }
        return mInstance;
    }

    /**
     * 初始化时，使用Application的attachBaseContext，Application的onCreate，接入插件
     *
     * @param context : AttachBaseContext 中的 base
     */
    public void onAppAttachBaseContext(Context context) {

        //根据SS_DEBUG开关 打印log
        Bundle devInfo = SDKUtils.getMetaData(context);
        if (devInfo.containsKey("SS_DEBUG")) {
            // The SS_DEBUG meta-data value is cast straight to boolean to switch logging on or
            // off.
            SDKLogger.setDebug((boolean) devInfo.get("SS_DEBUG"));
        }
        // 加载插件
        PluginFactory.getInstance().loadPluginInfo(context);
        // 尝试获取代理Proxy Application
        if (devInfo.containsKey(PLUGIN_PROXY_APP_NAME)) {
            String plugins = devInfo.getString(PLUGIN_PROXY_APP_NAME);
            // The meta-data value is a comma-separated list of class names. For example,
            // "a.B,,c.D" yields "a.B", "" and "c.D"; the empty name returns null and is skipped.
            // Any class that fails to load or instantiate is logged and skipped too.
            for (String applicationName : plugins.split(",")) {
                IApplication iApplication = newApplicationInstance(applicationName);
                if (iApplication != null) {
                    SDKLogger.d(TAG, "add a plugin application: " + applicationName);
                    iApplications.add(iApplication);
                }
            }
        }
        // Each proxy gets the base context once the whole list has been built.
        for (IApplication application : iApplications) {
            application.onProxyAttachBaseContext(context);
        }

    }

    /**
     * 初始化时，使用Application的attachBaseContext，Application的onCreate，接入插件
     */
    public void onAppCreate(Application application) {

        this.mApplication = application;
        // Reads the OAID saved by an earlier run; a fresh lookup starts only when none is stored.
        oaid = SDKUtils.getSP(mApplication, "ssp_oaid", "");
        if (TextUtils.isEmpty(oaid)) {
            OAIDHelper.getOAID(mApplication, new OAIDHelper.OAIDCatcher() {
                @Override
                public void catchOAID(String oaid) {
                    // The callback may arrive later, so getOAID can return an empty string until
                    // it fires; the value is then saved for the next launch.
                    SSPSDK.this.oaid = oaid;
                    SDKUtils.saveSP(mApplication, "ssp_oaid", SSPSDK.this.oaid);
                }
            });
        }
        // Proxies are created after the OAID lookup starts, without waiting for its result.
        for (IApplication pa : iApplications) {
            pa.onProxyCreate();
        }

    }

    public void onAppConfigurationChanged(Configuration configuration) {
        for (IApplication pa : iApplications) {
            pa.onProxyConfigurationChanged(configuration);
        }
    }

    /**
     * The class needs a public no-argument constructor. A class that does not implement
     * IApplication fails the cast, which is caught like any other exception and yields null.
     */
    private IApplication newApplicationInstance(String applicationName) {
        if (TextUtils.isEmpty(applicationName)) return null;
        try {
            Class<?> clazz = Class.forName(applicationName);
            return (IApplication) clazz.newInstance();
        } catch (Exception e) {
            SDKLogger.d(TAG, "newApplicationInstance exception: " + e.getLocalizedMessage());
            return null;
        }
    }

    public Application getApplication() {
        return mApplication;
    }

    public Activity getContext() {
        return mActivity;
    }

    public void setActivity(IActivity iActivity) {
        if (iActivity == null) return;
        // Duplicates by equals are ignored, so a plugin registered twice still gets each event
        // once.
        if (!iActivities.contains(iActivity)) {
            SDKLogger.d(TAG, "setActivity: " + iActivity.toString());
            iActivities.add(iActivity);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<IActivity> getActivities() {
        return iActivities;
    }

    /**
     * 提供一个主线程的handler的post方法
     *
     * @param run 要运行在主线程的操作
     */
    public void runOnMainThread(Runnable run) {
        // post always queues the task, so it runs later even when called on the main thread; the
        // constructor builds this handler.
        if (mainThreadHandler != null) {
            mainThreadHandler.post(run);
        } else if (mActivity != null) {
            mActivity.runOnUiThread(run);
        }
    }

    public String getOAID() {
        return oaid;
    }

    public int getGameID() {
        return gameId;
    }

    public int getSDKType() {
        return sdkId;
    }

    public int getChannelID() {
        return channelId;
    }

    public void setGameListener(GameListener listener) {
        this.mListener = listener;
    }

    public GameListener getListener() {
        return mListener;
    }

    public void onCreate(Activity context) {
        onCreate(context, null);
    }

    public void onCreate(Activity activity, GameListener listener) {
        SDKLogger.d(TAG, "onCreate");
        mActivity = activity;
        // Passing null keeps any listener set earlier through setGameListener.
        if (listener != null) {
            this.mListener = listener;
        }
        // A non-numeric value makes Integer.parseInt throw out of onCreate before the plugins are
        // initialised.
        if (!TextUtils.isEmpty(SDKUtils.getMetaData(mActivity, "SS_GAME_ID"))) {
            gameId = Integer.parseInt(SDKUtils.getMetaData(mActivity, "SS_GAME_ID"));
        }
        if (!TextUtils.isEmpty(SDKUtils.getMetaData(mActivity, "SS_CHANNEL_ID"))) {
            channelId = Integer.parseInt(SDKUtils.getMetaData(mActivity, "SS_CHANNEL_ID"));
        }
        if (PluginFactory.getInstance().getDevInfo().containsKey("SDK_ID") &&
                !TextUtils.isEmpty(PluginFactory.getInstance().getDevInfo().get("SDK_ID"))) {
            sdkId = Integer.parseInt(PluginFactory.getInstance().getDevInfo().get("SDK_ID"));
        }

        // These run before any IActivity.onCreate, and SSPPay.pay fails with the init message
        // until this point is reached.
        SSPUser.getInstance().init();
        SSPPay.getInstance().init();
        SSPAdTracking.getInstance().init();

        for (IActivity pa : iActivities) {
            pa.onCreate();
        }
    }

    /**
     * This method and the ones below send the callback to every registered IActivity in order. A
     * plugin registered after onCreate receives only the events that come after its registration.
     */
    public void onStart() {
        SDKLogger.d(TAG, "onStart");
        for (IActivity pa : iActivities) {
            pa.onStart();
        }
    }

    public void onPause() {
        SDKLogger.d(TAG, "onPause");
        for (IActivity pa : iActivities) {
            pa.onPause();
        }
    }

    public void onRestart() {
        SDKLogger.d(TAG, "onRestart");
        for (IActivity pa : iActivities) {
            pa.onRestart();
        }
    }

    public void onResume() {
        SDKLogger.d(TAG, "onResume");
        for (IActivity pa : iActivities) {
            pa.onResume();
        }
    }

    public void onStop() {
        SDKLogger.d(TAG, "onStop");
        for (IActivity pa : iActivities) {
            pa.onStop();
        }
    }

    public void onDestroy() {
        SDKLogger.d(TAG, "onDestroy");
        for (IActivity pa : iActivities) {
            pa.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        SDKLogger.d(TAG, "onNewIntent");
        for (IActivity pa : iActivities) {
            pa.onNewIntent(intent);
        }
    }

    /**
     * Every plugin receives every result; none of them stops the loop for the others.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLogger.d(TAG, "onActivityResult");
        for (IActivity pa : iActivities) {
            pa.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SDKLogger.d(TAG, "onConfigurationChanged");
        for (IActivity pa : iActivities) {
            pa.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKLogger.d(TAG, "onRequestPermissionsResult");
        for (IActivity pa : iActivities) {
            pa.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
