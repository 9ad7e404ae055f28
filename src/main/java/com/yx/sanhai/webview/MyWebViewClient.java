/*
 * Hooks page loading. Navigation and resource requests go through the WebViewCacheInterceptorInst
 * singleton, and finishing a page opens the app-to-page call gate in MyWebViewHelp. Load failures
 * are logged. Both the string-URL and the WebResourceRequest overloads are overridden, so routing
 * holds on old and new API levels.
 */
package com.yx.sanhai.webview;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MyWebViewClient extends WebViewClient {


    @Override
    public void onPageFinished(WebView webView, String s) {
        // Sets the static flag that callJs checks. It stays true across later navigations until
        // destroyWebView clears it.
        MyWebViewHelp.isCanCallJs = true;
        System.out.println("onPageFinshed ，可以进行android与js的互调交互了");
        super.onPageFinished(webView, s);
    }


    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);

        System.out.println("onReceivedError");

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true tells WebView not to load the URL itself; the interceptor performs the
        // load into the same view instead.
        WebViewCacheInterceptorInst.getInstance().loadUrl(view, request.getUrl().toString());
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebViewCacheInterceptorInst.getInstance().loadUrl(view, url);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null return from the interceptor lets WebView fetch the resource normally.
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        int statusCode = errorResponse.getStatusCode();

        System.out.println("onReceivedHttpError code = " + statusCode);

        // Only 404 and 500 go to the error stream; other status codes are just printed above.
        if (404 == statusCode || 500 == statusCode) {
            System.err.println("onReceivedHttpError statusCode:" + statusCode);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        int errorCode = error.getErrorCode();

        // Only host lookup, connect and timeout failures are reported on the error stream.
        if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
            System.err.println("onReceivedError errorCode:" + errorCode);
        }

    }

}
