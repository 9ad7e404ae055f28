package com.selnolix.zw;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every URL a WebView is told to load, so the host sees each javascript: call the page gets. As in a
 * real WebView, a javascript: URL runs in the page shown and leaves the page's URL as it is.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Static, so it holds the calls of every WebView in the run, not of one instance.
     */
    public static final List<String> LOADED = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        LOADED.add(url);
        // javascript: URLs are only recorded, so getLastLoadedUrl keeps giving the page's own URL.
        if (!url.startsWith("javascript:")) super.loadUrl(url);
    }
}
