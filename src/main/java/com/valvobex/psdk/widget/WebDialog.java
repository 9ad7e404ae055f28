/*
 * Shows a payment web page in a fixed-size, non-cancelable dialog and reports the payment result
 * to the SDK's game listener when the dialog closes. The WebViewClient sends each navigation
 * through toPayPage, which hands URLs with the listed payment-app schemes to an external activity
 * and sets payStarted. On dismissal, the dismiss listener either runs a single order-status check
 * through OrderPollTask or reports failure at once, depending on payStarted. Page scripts can call
 * back through the JavaScript object named android, which clears the title or closes the dialog on
 * the UI thread. dismiss() also tears down the WebView, so the page is gone once the dialog
 * closes.
 */
package com.valvobex.psdk.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvobex.center.widget.LineProgressBar;
import com.valvobex.psdk.GameListener;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.task.OrderPollTask;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.http.HttpListener;

import org.json.JSONObject;

public class WebDialog extends Dialog {
    private static final String TAG = "WebDialog";
    private Context mContext;
    private String mainUrl;
    private String orderNo;
    private WebView mWebView;
    private LineProgressBar linePB;
    private TextView title;
    /**
     * Set by toPayPage when a payment-app URL is seen and never cleared; it decides which result
     * the dismiss listener reports.
     */
    private boolean payStarted;

    /**
     * The views and WebView settings are prepared before the URL is loaded, so the first
     * navigation already goes through the custom WebViewClient.
     */
    public WebDialog(Context context, String orderNo, String url) {
        super(context);
        this.mContext = context;
        this.orderNo = orderNo;
        this.mainUrl = url;
        initView();
        initWebView();
        mWebView.loadUrl(this.mainUrl);
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside touches do not close it; closing goes
        // through the close button, the page's backGame call or a direct dismiss call.
        setCancelable(false);
        setContentView(ResourceHelper.getIdByName(mContext, "layout", "ssp_web_dialog"));
        LinearLayout container = findViewById(ResourceHelper.getIdByName(mContext, "id", "ssp_web_dia_container"));
        LinearLayout.LayoutParams containerP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Built with the application context and added in code to the container at full size.
        mWebView = new WebView(mContext.getApplicationContext());
        mWebView.setLayoutParams(containerP);
        container.addView(mWebView);

        linePB = findViewById(ResourceHelper.getIdByName(mContext, "id", "ssp_web_dia_lpb"));
        linePB.setColor(ResourceHelper.getColorById(mContext, "ssc_main_color"));
        linePB.setProgress(0);

        title = findViewById(ResourceHelper.getIdByName(mContext, "id", "ssp_web_dia_title"));
        findViewById(ResourceHelper.getIdByName(mContext, "id", "ssp_web_dia_close")).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        // Every dismissal reports exactly one onPay result: SUCCESS or FAIL after a check once
        // payment started, otherwise FAIL with a cancel message.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (payStarted) {
                    // One attempt with no wait (frequency 1, interval 0); on success orderNo is
                    // passed to onPay, and on failure the failure message is passed.
                    new OrderPollTask(mContext).check(orderNo, new HttpListener() {
                        @Override
                        public void onResponse(JSONObject resp) {
                            SDKLogger.d(TAG, orderNo + " pay success");
                            SSPSDK.getInstance().getListener().onPay(GameListener.SUCCESS, orderNo);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            SDKLogger.d(TAG, orderNo + " pay fail: " + msg);
                            SSPSDK.getInstance().getListener().onPay(GameListener.FAIL, msg);
                        }
                    }, 1, 0);
                } else {
                    SSPSDK.getInstance().getListener().onPay(GameListener.FAIL, "订单已取消");
                }
            }
        });
    }

    private void initWebView() {
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setJavaScriptEnabled(true);
        // Page scripts reach ObjectJS as the global object android; only its methods marked
        // @JavascriptInterface are callable from the page.
        mWebView.addJavascriptInterface(new ObjectJS(), "android");
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setVerticalScrollBarEnabled(false);
        // No caching; mixed content is refused on Lollipop and later, where the setting exists.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // webview 安全漏洞
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Both overloads of shouldOverrideUrlLoading route URLs through toPayPage: the string
        // version for older releases and the request version for Android N and later. Returning
        // true keeps the WebView from loading payment-app URLs itself.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (toPayPage(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (toPayPage(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar takes the main colour while a page loads and turns transparent
                // when it finishes, instead of being hidden.
                linePB.setColor(ResourceHelper.getColorById(mContext, "ssc_main_color"));
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                linePB.setColor(Color.TRANSPARENT);
                super.onPageFinished(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                linePB.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // 设置窗口属性
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = SDKUtils.dip2px(mContext, 340);
        lp.height = SDKUtils.dip2px(mContext, 300);
        getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // Teardown runs after the dialog closes. The page is blanked and stopped, and the clients
        // are cleared so no late callback touches the progress bar. The view is detached from its
        // parent before destroy(). Setting mWebView to null makes a second dismiss skip this
        // block.
        super.dismiss();
        if (null != mWebView) {
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.removeAllViews();
            if (null != mWebView.getParent()) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.clearFormData();
            mWebView.clearCache(true);
            mWebView.destroy();
            mWebView = null;
        }
    }

    private boolean toPayPage(WebView view, String url) {
        SDKLogger.d(TAG, "webview url: " + url);
        // A matching URL marks the payment as started even if no app can open it; in that case a
        // long toast is shown, and the WebView still does not load the URL because true is
        // returned.
        if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {
            payStarted = true;
            title.setText("支付进行中...");
            try {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Toast.makeText(mContext,"请先安装客户端后再支付！",Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return false;
    }

    /**
     * Its methods are called from page scripts; mContext must be an Activity, because both methods
     * cast it to run their work on the UI thread.
     */
    class ObjectJS {
        @JavascriptInterface
        public void inBackPage() {
            SDKLogger.d(TAG, "in pay feedback page");
            // JS bridge calls arrive off the UI thread
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the title that toPayPage set, once the page calls inBackPage.
                    title.setText("");
                }
            });
        }

        @JavascriptInterface
        public void backGame() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Goes through the overridden dismiss, so both the WebView teardown and the
                    // dismiss listener's pay report run.
                    dismiss();
                }
            });
        }
    }
}
