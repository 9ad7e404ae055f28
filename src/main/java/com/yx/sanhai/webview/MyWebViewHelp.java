/*
 * Eagerly created singleton that owns the game WebView and the bridge object. initWebView must run
 * first: it stores the view, the game URL and a MyJSInterface, applies style and settings, and
 * installs both clients, which read the URL and the interface back through getInstance. loadUrl is
 * refused until then, and callJs is refused until MyWebViewClient marks a page finished.
 * destroyWebView tears the view down and closes both gates.
 */
package com.yx.sanhai.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.yx.sanhai.utils.MyDataCleanManager;

import java.lang.reflect.Method;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MyWebViewHelp {

    @SuppressLint("StaticFieldLeak")
    private static MyWebViewHelp instance = new MyWebViewHelp();

    /**
     * Static so MyWebViewClient can set it. It becomes true once a page finishes loading and false
     * again after destroyWebView.
     */
    public static Boolean isCanCallJs = false;

    private String gameUrl;

    private MyJSInterface jsInterface;

    public static MyWebViewHelp getInstance(){
        return instance;
    }

    private MyWebViewHelp(){

    }

    /**
     * Guards loadUrl; initWebView sets it and destroyWebView clears it.
     */
    private Boolean isInit = false;
    private WebView webView;

    public void loadUrl(String url) {
        if (isInit) {
            webView.loadUrl(url);
            // Besides the normal load, also passes the URL and the view's user agent to the cache
            // interceptor.
            WebViewCacheInterceptorInst.getInstance().loadUrl(url, webView.getSettings().getUserAgentString());
        } else {
            System.err.println("MyWebViewHelp 未初始化...");
        }
    }

    public void callJs(String methodName) {
        if(!isCanCallJs){
            System.out.println("webview未完成加载...");
            return;
        }
        // Runs a global no-argument function as a javascript: URL; for example, callJs("f") loads
        // javascript:f().
        loadUrl("javascript:" + methodName + "()");
    }


    public void callJs(String methodName, String... args) {
        if(!isCanCallJs){
            System.out.println("webview未完成加载...");

            return;
        }
        StringBuilder sb = new StringBuilder();

        // Each argument becomes a single-quoted JS string. Backslashes are doubled first so the
        // later escapes are not re-escaped, then quotes and line breaks are escaped: callJs("f",
        // "a'b", "c") yields javascript:f('a\'b','c'). A null argument becomes the string 'null',
        // and no arguments gives f().
        for (String arg : args) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'");
            sb.append(String.valueOf(arg).replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r"));
            sb.append("'");
        }
        loadUrl("javascript:" + methodName + "(" + sb.toString() + ")");
    }

    public MyWebViewHelp initWebView(Activity activity,WebView webView, String gameUrl, Boolean isDebug) {
        isInit = true;
        this.webView = webView;
        this.gameUrl = gameUrl;

        // Created before the clients are installed so the chrome client's first prompt finds it.
        // It and gameUrl both survive destroyWebView.
        jsInterface  = new MyJSInterface(activity);

        initWebViewStyle(webView);

        disableAccessibility(activity);
        initSetting(activity,webView);

        initWebViewClient(webView);

        initWebChromeClient();
        initDebug(isDebug);

        return this;
    }


    private void initWebViewStyle(WebView webView) {

        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块

        webView.setVerticalScrollBarEnabled(false);//垂直不显示小方块

        // Alpha 0 makes the background fully transparent, so the RGB values have no visible
        // effect.
        webView.setBackgroundColor(Color.argb(0, 23, 23, 23));

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSetting(Activity activity,WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        //允许js打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


        // Removes interface names that older platform releases register on their own, so page
        // script cannot reach those objects.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        //关闭保存密码
        webSettings.setSavePassword(false);


        webSettings.setAppCacheEnabled(true);

        try {
            System.out.println("getTotalCacheSize:"+ MyDataCleanManager.getTotalCacheSize(activity));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void disableAccessibility(final Activity activity) {

        // Acts only on API 17. On any other level, or if the service is missing or accessibility
        // is off, nothing changes.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        if (activity == null) {
            return;
        }
        try {
            final AccessibilityManager accessibilityManager
                    = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);

            if (accessibilityManager == null) {
                return;
            }
            if (!accessibilityManager.isEnabled()) {
                return;
            }
            Method setState = accessibilityManager.getClass()
                    .getDeclaredMethod("setState", int.class);
            setState.setAccessible(true);
            // Calls the hidden setState(int) with 0 by reflection; any failure is printed and
            // initialization continues.
            setState.invoke(accessibilityManager, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWebViewClient(WebView webView) {
        MyWebViewClient myWebViewClient = new MyWebViewClient();


        webView.setWebViewClient(myWebViewClient);

    }
    private void initDebug(Boolean isEnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Content debugging exists from API 19; on earlier levels isDebug is ignored.
            WebView.setWebContentsDebuggingEnabled(isEnable);
        }
    }


    private void initWebChromeClient() {
        MyWebChromeClient myWebChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(myWebChromeClient);

    }


    public void destroyWebView() {


        if (webView != null) {
            // Blanks the page and history, then detaches the view from its parent and destroys it.
            // After this, loadUrl and callJs refuse until initWebView runs again.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
            isInit = false;
            isCanCallJs = false;
        }
    }

    public MyJSInterface getJsInterface() {
        return jsInterface;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void refreshGame(){
        loadUrl(gameUrl);
    }

}
