/* Stand-in for the QuickSDK channel SDK (sign-in and billing): init (code and key must be non-empty), lifecycle calls (nothing to do) and the exit dialog. */
package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

public class Sdk {
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, String productKey) {
        if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
            QuickSDK.getInstance().initNotifier.onFailed("-1", "empty productCode or productKey");
        } else {
            QuickSDK.getInstance().initNotifier.onSuccess();
        }
    }

    public void exit(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QuickSDK.getInstance().exitNotifier.onSuccess();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onCreate(Activity activity) {}
    public void onStart(Activity activity) {}
    public void onRestart(Activity activity) {}
    public void onResume(Activity activity) {}
    public void onPause(Activity activity) {}
    public void onStop(Activity activity) {}
    public void onDestroy(Activity activity) {}
    public void onNewIntent(Intent intent) {}
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
}
