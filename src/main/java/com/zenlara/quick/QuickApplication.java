/*
 * Adapts the QuickSDK application class to the plugin proxy interface; each proxy callback
 * forwards to the matching inherited Application lifecycle method.
 */
package com.zenlara.quick;

import android.content.Context;
import android.content.res.Configuration;

import com.quicksdk.QuickSdkApplication;
import com.valvobex.psdk.plugin.IApplication;
import com.valvobex.utils.SDKLogger;

public class QuickApplication extends QuickSdkApplication implements IApplication {

	@Override
	public void onProxyCreate() {
		SDKLogger.d("quick", "app onCreate");
		onCreate();
	}

	@Override
	public void onProxyAttachBaseContext(Context base) {
		attachBaseContext(base);
	}

	@Override
	public void onProxyConfigurationChanged(Configuration newConfig) {
		onConfigurationChanged(newConfig);
	}

}
