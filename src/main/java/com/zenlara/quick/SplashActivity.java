/*
 * Shows QuickSDK's splash screen on white, then starts the game activity by intent action and
 * finishes itself.
 */
package com.zenlara.quick;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {

    @Override
    public int getBackgroundColor() {
        //QuickSDK闪屏页的背景颜色.
        return Color.WHITE;
    }

    @Override
    public void onSplashStop() {
        //QuickSDK闪屏页结束，跳转到游戏Activity
        Intent intent = new Intent("com.zenlara.quick.main_act");
        startActivity(intent);
        finish();
    }
}
