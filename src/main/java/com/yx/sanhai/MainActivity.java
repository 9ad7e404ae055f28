/*
 * Hosts the game as a web page in a full-screen WebView and wraps an optional SDK around it.
 * onCreate runs a fixed sequence: it asks for missing phone-state and storage permissions, reads
 * manifest meta-data, builds the game URL from the package version, sets up a disk cache
 * interceptor, then creates and loads the WebView. After that it hands the WebView to
 * SongShuSDKHelp and initialises the helper. Later lifecycle, result, permission and configuration
 * callbacks are passed to SSPSDK only while SongShuSDKHelp reports itself active, so with the
 * meta-data flag off the activity is a plain WebView shell.
 */
package com.yx.sanhai;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selnolix.zw.R;
import com.valvobex.center.widget.NormalDialog;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.SSPUser;
import com.yx.sanhai.utils.CommonUtils;
import com.yx.sanhai.utils.SongShuSDKHelp;
import com.yx.sanhai.webview.MyWebViewHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class MainActivity extends Activity {

    /**
     * Assigned in initAndLoadWebview and set to null in onDestroy after MyWebViewHelp has
     * destroyed the view.
     */
    private WebView webView;
    private ConstraintLayout mainLayout;
    /**
     * True for debuggable builds as reported by CommonUtils.isApkInDebug; it turns on interceptor
     * logging, is passed to the WebView and SDK setup, and decides whether initTestBtn adds the
     * reload button.
     */
    private boolean isDebug;
    /**
     * Built once per launch by initGameUrl, so every later reload, including the debug button,
     * uses the same time-stamped address.
     */
    private String gameUrl;
    private String gameVersion;
    /**
     * Copied into SongShuSDKHelp by active(); after that the helper's flag, not this field,
     * decides whether callbacks reach the SDK.
     */
    private boolean isUseSongShuSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is the default version. initProperty overwrites it with the "gameVersion" manifest
        // meta-data when that can be read.
        gameVersion = "1.0.0";

        setContentView(R.layout.activity_main);
        // FLAG_FULLSCREEN hides the status bar, and the decor flags below hide the navigation bar;
        // IMMERSIVE_STICKY lets a swipe show the bars only briefly.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Runtime permission requests exist only from API 23; older devices grant manifest
        // permissions at install, so nothing is asked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();

            if (this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // Requests only when at least one permission is missing; the answer arrives in
            // onRequestPermissionsResult with code 10008 and goes on to the SDK when it is active.
            if (permissions.size() > 0) {
                this.requestPermissions(permissions.toArray(new String[permissions.size()]), 10008);
            }
        }

        // Must be set before initCache and initAndLoadWebview run, because both read it.
        isDebug = CommonUtils.isApkInDebug(this);

        //获取页面属性
        initProperty();

        //初始化游戏地址
        initGameUrl();

        //初始化webview缓存
        initCache();

        //creat content
        initAndLoadWebview();


        //初始化songshuSDK
        SongShuSDKHelp.getInstance().active(webView, isUseSongShuSDK, gameVersion);
        // initSDK must come after active(): it checks isActive() to decide whether to register
        // MyGameListener and start SSPSDK, and the lifecycle forwarders below unbox the same flag.
        SongShuSDKHelp.getInstance().initSDK(this, isDebug);

        //调试按钮
        initTestBtn();

    }

    // 全屏
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Re-applies the immersive flags on every focus change, because the system can clear them,
        // for example while a dialog has focus.
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    //获取页面属性
    public void initProperty() {
        // If the package lookup throws, gameVersion keeps the 1.0.0 default set in onCreate and
        // isUseSongShuSDK stays false.
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            gameVersion = appInfo.metaData.getString("gameVersion");
            // Bundle.getBoolean returns false for a missing key, so the SDK stays off unless the
            // manifest sets this entry.
            isUseSongShuSDK = appInfo.metaData.getBoolean("useSongShuSDK");
            Log.d("initPropery","gameVersion : " + gameVersion + " isUseSongShuSDK : " + isUseSongShuSDK);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //初始化游戏地址
    public void initGameUrl() {
        // The version becomes a directory in the game address: a versionName of 2.3.0 gives
        // .../2.3.0/web-mobile/index.html, and the time query from currentTimeMillis makes each
        // launch request a different URL. This fallback is used only when the package lookup
        // throws.
        String versionName = "1.0.1";
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionName
            versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Log.d("initGameUrl"," versionName : " + versionName );
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("initGameUrl","NameNotFoundException versionName : " );
        }

        //设置游戏地址
        gameUrl = "https://web.example/androidsongshu/" + versionName + "/web-mobile/index.html?time=" + System.currentTimeMillis();
    }

    //初始化缓存功能
    public void initCache(){
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        CacheExtensionConfig extensionConfig = new CacheExtensionConfig();

        // Adds json and mp3 to the file extensions the interceptor caches.
        extensionConfig.addExtension("json").addExtension("mp3");

        // The cache lives under the app's cache directory and is capped at 200 * 1024 * 1024 =
        // 209,715,200 bytes, with 20-second connect and read timeouts; logging follows isDebug.
        builder.setCachePath(new File(getCacheDir(), "cache_path_name"))
                .setCacheSize(200 * 1024 * 1024)
                .setConnectTimeoutSecond(20)
                .setReadTimeoutSecond(20)
                .setCacheType(CacheType.FORCE)
                .setCacheExtensionConfig(extensionConfig)
                .setDebug(isDebug);

        // Registers this configuration on the shared interceptor instance before onCreate creates
        // and loads the WebView.
        WebViewCacheInterceptorInst.getInstance().init(builder);
    }

    //调试按钮
    public void initTestBtn(){
        // The button exists only in debug builds; a tap reloads gameUrl through MyWebViewHelp with
        // the time stamp taken at startup, not a fresh one.
        if (isDebug){
            mainLayout = (ConstraintLayout) findViewById(R.id.mainLayout);
            Button btn = new Button(this);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyWebViewHelp.getInstance().loadUrl(gameUrl);
                }
            });
            mainLayout.addView(btn);
        }
    }

    //加载webview及游戏地址
    public WebView initAndLoadWebview(){
        // findViewById relies on setContentView having run; the WebView is set up with gameUrl and
        // loads it at once, so initGameUrl must already have filled that field.
        webView = (WebView) findViewById(R.id.webview);
        MyWebViewHelp.getInstance().initWebView(this, webView, gameUrl, isDebug).loadUrl(gameUrl);
        return webView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each forwarder below uses this guard; isActive() unboxes the Boolean stored by active(),
        // which onCreate calls before any of these callbacks can arrive.
        if (SongShuSDKHelp.getInstance() != null && SongShuSDKHelp.getInstance().isActive()) {
            SSPSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (SongShuSDKHelp.getInstance() != null && SongShuSDKHelp.getInstance().isActive()) {
            SSPSDK.getInstance().onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (SongShuSDKHelp.getInstance() != null && SongShuSDKHelp.getInstance().isActive()) {
            SSPSDK.getInstance().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SongShuSDKHelp.getInstance() != null && SongShuSDKHelp.getInstance().isActive()) {
            SSPSDK.getInstance().onResume();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (SongShuSDKHelp.getInstance() != null && SongShuSDKHelp.getInstance().isActive()) {
            SSPSDK.getInstance().onNewIntent(intent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (SongShuSDKHelp.getInstance() != null && SongShuSDKHelp.getInstance().isActive()) {
            SSPSDK.getInstance().onStop();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is torn down before the SDK's onDestroy and before super.onDestroy, and the
        // field is cleared so the activity no longer refers to it.
        MyWebViewHelp.getInstance().destroyWebView();
        webView = null;
        if (SongShuSDKHelp.getInstance() != null && SongShuSDKHelp.getInstance().isActive()) {
            SSPSDK.getInstance().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (SongShuSDKHelp.getInstance() != null && SongShuSDKHelp.getInstance().isActive()) {
            SSPSDK.getInstance().onRestart();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (SongShuSDKHelp.getInstance() != null && SongShuSDKHelp.getInstance().isActive()) {
            SSPSDK.getInstance().onConfigurationChanged(configuration);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (SongShuSDKHelp.getInstance() != null && SongShuSDKHelp.getInstance().isActive()) {
            SSPSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // When the SDK supplies its own exit UI, that is used and no dialog appears; otherwise the
        // confirmation dialog's negative button has no listener and only the positive button calls
        // SSPUser exit.
        if (SSPUser.getInstance().hasExitUI()) {
            SSPUser.getInstance().exit();
            return;
        }
        new NormalDialog(this, "退出游戏？", "不", null, "是的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSPUser.getInstance().exit();
            }
        }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the SDK active, the back key is handled here and true is returned, so the default
        // back handling doesn't also run; without the SDK the key goes to super.
        if (SongShuSDKHelp.getInstance() != null && SongShuSDKHelp.getInstance().isActive()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (SSPUser.getInstance().hasExitUI()) {
                    SSPUser.getInstance().exit();
                    return true;
                }
                new NormalDialog(this, "退出游戏？", "不", null, "是的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SSPUser.getInstance().exit();
                    }
                }).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initX5(){
    }
}
