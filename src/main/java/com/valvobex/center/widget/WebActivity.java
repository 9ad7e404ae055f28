/*
 * Shows one web page, whose address comes in the "url" intent extra, inside a WebView that
 * initView builds in code and adds to a layout container. initWebView sets up the WebView and
 * wires a page client and a chrome client, which drive the header title and a line progress bar,
 * then starts the load. The header back button and the hardware back key follow one rule: step
 * back through page history, or finish when there is none. onDestroy tears the WebView down and
 * clears the field, so nothing may touch mWeb after it runs.
 */
package com.valvobex.center.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvobex.utils.ResourceHelper;

public class WebActivity extends Activity {

    private WebView mWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are found through ResourceHelper by type and name, not by generated R fields;
        // every view below is found the same way.
        setContentView(ResourceHelper.getIdByName(this, "layout", "ssc_web_act"));

        setStatusBar();

        initView();
    }

    /**
     * On API 21 and up the content is laid out under a transparent status bar. On API 19 and 20
     * only the translucent status flag is set, and below 19 nothing changes.
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        // setSystemUiVisibility replaces the whole flag set, so on API 23 and up this call drops
        // the LAYOUT_STABLE flag set above. It keeps fullscreen layout and adds the light status
        // bar flag, which draws dark status icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void initView() {
        LinearLayout ll_web = (LinearLayout) findViewById(ResourceHelper.getIdByName(this, "id", "ssc_web_act_container"));
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Built with the application context and added in code; onDestroy removes it from this
        // container again before destroying it.
        mWeb = new WebView(getApplicationContext());
        mWeb.setLayoutParams(webParams);
        ll_web.addView(mWeb);

        LineProgressBar lpb = (LineProgressBar) findViewById(ResourceHelper.getIdByName(this, "id", "ssc_web_act_lpb"));
        lpb.setColor(ResourceHelper.getColorById(this, "ssc_main_color"));
        lpb.setProgress(0f);

        TextView tv_title = (TextView) findViewById(ResourceHelper.getIdByName(this, "id", "ssc_web_act_title"));

        // Must run after the title and bar are found, because initWebView captures them in its
        // callbacks and starts the load at once.
        initWebView(mWeb, tv_title, lpb);

        findViewById(ResourceHelper.getIdByName(this, "id", "ssc_web_act_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: with history A then B, the first press returns to A
                // and the next press finishes the activity.
                if (mWeb.canGoBack()) {
                    mWeb.goBack();
                } else {
                    finish();
                }
            }
        });

        findViewById(ResourceHelper.getIdByName(this, "id", "ssc_web_act_about")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSToast.showToast(WebActivity.this, "更多功能，敬请期待！", false, true);
            }
        });

        findViewById(ResourceHelper.getIdByName(this, "id", "ssc_web_act_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWebView(final WebView mWeb, final TextView title, final LineProgressBar lpb) {

        // 设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        //不支持缩放
        webSettings.setSupportZoom(false);
        //隐藏缩放工具
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        //设置是否支持viewport属性，这个属性应该是支持网页的大视图模式
        webSettings.setUseWideViewPort(true);
        // With wide viewport and overview mode together, a page wider than the screen first shows
        // zoomed out to fit its width, and zoom is turned off so the user cannot change that.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //隐藏垂直滚动条
        mWeb.setVerticalScrollBarEnabled(false);
        // Every load goes to the network; no cached copy is used.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // On API 21 and up an https page may not load plain http subresources; older versions keep
        // their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置混合内容的处理模式
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //禁止文件访问
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        mWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWeb.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        mWeb.setWebViewClient(new WebViewClient() {
            // 非http链接交给系统打开，其余在WebView中跳转
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An address that does not start with "http", such as a "tel:" link, goes to the
                // system as an ACTION_VIEW intent, and returning true stops the WebView from
                // loading it. If no app can handle the intent, startActivity throws, the error is
                // logged and a toast is shown.
                if (!(url.startsWith("http") || url.startsWith("https"))) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SSToast.showToast(WebActivity.this, "未安装跳转目标程序", false, true);
                    }
                    return true;
                }
                // The default returns false, so http and https links load inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // This request-based overload is the one called on API 24 and up; it applies the same
            // rule as the string overload above.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (!(url.startsWith("http") || url.startsWith("https"))) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SSToast.showToast(WebActivity.this, "未安装跳转目标程序", false, true);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts that load; the page is not shown and no prompt is
                // given.
                handler.cancel();
            }

            @Override
            public void onPageStarted(final WebView webView, String url, Bitmap favicon) {
                // The colour is restored at each page start because onPageFinished hides the bar
                // by making it transparent, not by removing it.
                lpb.setColor(ResourceHelper.getColorById(webView.getContext(), "ssc_main_color"));
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(final WebView webView, String url) {
                lpb.setColor(Color.TRANSPARENT);
                super.onPageFinished(webView, url);
            }
        });

        mWeb.setWebChromeClient(new WebChromeClient() {
            //网页收到标题后
            @Override
            public void onReceivedTitle(WebView view, String title1) {
                // Copies the page's own title into the header text each time the WebView reports
                // one.
                title.setText(title1);
            }

            // 变化进度条
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                lpb.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

        });
        // Loading starts only after both clients are set, so the first page's callbacks reach
        // them.
        mWeb.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * 设置Cookies
     */
    private void syncCookie(String url, String cookie) {

        // Before API 21, CookieSyncManager must exist before CookieManager is used; from API 21
        // on, CookieManager handles syncing itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager.getInstance().setCookie(url, cookie);
    }

    /**
     * 监听返回键事件
     */
    @Override
    public void onBackPressed() {

        // The hardware back key uses the same history-first rule as the header back button.
        if (mWeb.canGoBack()) {
            mWeb.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWeb != null) {
            // Blanking the page and stopping the load halts page work before the clients are
            // detached, so later callbacks cannot reach the views of a finished activity.
            mWeb.loadUrl("about:blank");
            mWeb.stopLoading();
            mWeb.setWebChromeClient(null);
            mWeb.setWebViewClient(null);
            mWeb.removeAllViews();
            // The WebView is taken out of its parent before destroy is called, as WebView
            // requires.
            if (mWeb.getParent() != null) {
                ((ViewGroup) mWeb.getParent()).removeView(mWeb);
            }
            mWeb.setTag(null);
            mWeb.clearHistory();
            mWeb.clearFormData();
            mWeb.clearCache(true);
            mWeb.destroy();
            mWeb = null;
        }
        super.onDestroy();
    }
}
