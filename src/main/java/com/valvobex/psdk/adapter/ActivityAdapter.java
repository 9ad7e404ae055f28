package com.valvobex.psdk.adapter;

import android.content.Intent;
import android.content.res.Configuration;

import com.valvobex.psdk.plugin.IActivity;

/**
 * Empty defaults, so a plugin overrides only the lifecycle events it handles.
 */
public abstract class ActivityAdapter implements IActivity {

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Does nothing by default; a plugin that starts an activity for a result overrides this to see
     * it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Without an override the grant results are dropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
