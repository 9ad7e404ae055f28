/*
 * Singleton holding the developer info map and a table from plugin type number to class name.
 * loadPluginInfo fills both from assets and must run before isSupportedPlugin or initPlugin;
 * otherwise no type is supported. The plugins XML tag adds SDK_ID and SDK_VERSION to devInfo, and
 * each plugin tag registers a class name. initPlugin then builds the class for a type through its
 * no-argument constructor.
 */
package com.valvobex.psdk.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.util.Xml;

import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

@SuppressLint("UseSparseArrays")
public class PluginFactory {

    /**
     * Asset file names read by loadPluginInfo.
     */
    public static final String DEV_INFO_PATH = "ssp_dev_info.properties";
    public static final String PLUGINS_PATH = "ssp_pack_plugins.xml";
    public static final String DES_PASSWORD = "20200202";

    private static final String TAG = PluginFactory.class.getSimpleName();
    private static PluginFactory instance;
    /**
     * Replaced entirely by loadPluginInfo, so any entries added before that call are lost.
     */
    private ArrayMap<String, String> devInfo;
    /**
     * Keyed by plugin type number (user is 1, ad tracking is 3); each value is a fully qualified
     * class name.
     */
    private SparseArray<String> supportedPlugins;

    private PluginFactory() {
        devInfo = new ArrayMap<>();
        supportedPlugins = new SparseArray<>();
    }

    public static synchronized PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    public ArrayMap<String, String> getDevInfo() {
        return devInfo;
    }

    /**
     * 判断该打包插件是否支持指定的plugin
     * @param plugin_type
     * @return
     */
    public boolean isSupportedPlugin(int plugin_type){
        // True only when an entry exists for the type and its class name is non-empty.
        return supportedPlugins.size() > 0 && !TextUtils.isEmpty(supportedPlugins.get(plugin_type));
    }

    public Object initPlugin(int plugin_type) {
        if(!isSupportedPlugin(plugin_type)) {
            SDKLogger.d(TAG, "The package is not support plugin type:" + plugin_type);
            return null;
        }

        try {
            // Any failure to load or construct the class is printed, and null is returned.
            Class<?> plugin = Class.forName(supportedPlugins.get(plugin_type));
            SDKLogger.d(TAG, "The package is supported plugin type:" + supportedPlugins.get(plugin_type));
            // Needs a no-argument constructor, so a class such as SSCUser, which takes an int,
            // cannot be built here.
            return plugin.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void loadPluginInfo(Context context) {
        devInfo = SDKUtils.getDevInfo(context);
        SDKLogger.d(TAG, "devInfo: " + devInfo.toString());
        // 渠道插件信息注册
        String value = SDKUtils.getAssetsFile(context, PLUGINS_PATH, true);
        // With no plugin file, devInfo is still loaded but no plugin is registered, so SSPUser
        // falls back to the default account.
        if (value == null) {
            SDKLogger.d(TAG, "The package don't have " + PLUGINS_PATH);
            return;
        }
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(new StringReader(value));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = xpp.getName();
                        // Attributes are read by position, not by name: in <plugins a="x" b="y"> x
                        // becomes SDK_ID and y becomes SDK_VERSION. At least two attributes are
                        // required.
                        if("plugins".equals(tagName) && xpp.getAttributeCount() > 1){
                            // plugins逻辑
                            devInfo.put("SDK_ID", xpp.getAttributeValue(0));
                            devInfo.put("SDK_VERSION", xpp.getAttributeValue(1));
                        }
                        // Example: <plugin c="a.B" t="1"/> maps type 1 to a.B. A later plugin tag
                        // with the same type overwrites the earlier one.
                        if("plugin".equals(tagName) && xpp.getAttributeCount() > 1){
                            // plugin逻辑
                            supportedPlugins.put(Integer.parseInt(xpp.getAttributeValue(1)), xpp.getAttributeValue(0));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:;
                }
                eventType = xpp.next();
            }
            SDKLogger.d(TAG, "devInfo: " + devInfo.toString());
            SDKLogger.d(TAG, "plugins: " + supportedPlugins.toString());
        } catch (Exception e) {
            // Parsing stops at the first error, such as a non-numeric type, and entries read
            // before it are kept.
            SDKLogger.e(TAG,PLUGINS_PATH + " parse exception: " + e.getLocalizedMessage());
        }
    }
}
