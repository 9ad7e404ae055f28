/*
 * Activity lifecycle callbacks that a plugin receives, with the same names and parameters as the
 * Android Activity methods.
 */
package com.valvobex.psdk.plugin;

import android.content.Intent;
import android.content.res.Configuration;

public interface IActivity {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
