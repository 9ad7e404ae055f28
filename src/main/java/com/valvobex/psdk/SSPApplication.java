/*
 * Base application that passes its attach, create and configuration-change hooks to SSPSDK after
 * the framework's own handling. Android calls attachBaseContext before onCreate, so proxy
 * applications are loaded before they are created.
 */
package com.valvobex.psdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class SSPApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        SSPSDK.getInstance().onAppCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        SSPSDK.getInstance().onAppAttachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SSPSDK.getInstance().onAppConfigurationChanged(newConfig);
    }
}
