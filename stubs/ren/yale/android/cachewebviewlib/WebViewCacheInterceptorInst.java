/* Small working replacement for the cachewebviewlib WebView cache: a GET of a URL whose extension is
 * cached is fetched once (builder timeouts, the user agent from loadUrl) into the cache path, in a file
 * named by the MD5 hex of the URL, and served from that file; any other URL gets null. */
package ren.yale.android.cachewebviewlib;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst instance = new WebViewCacheInterceptorInst();

    private WebViewCacheInterceptor.Builder builder;
    private String userAgent;

    public static WebViewCacheInterceptorInst getInstance() {
        return instance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        this.builder = builder;
    }

    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
        userAgent = webView.getSettings().getUserAgentString();
    }

    public void loadUrl(String url, String userAgent) {
        this.userAgent = userAgent;
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return "GET".equalsIgnoreCase(request.getMethod()) ? interceptRequest(request.getUrl().toString()) : null;
    }

    public WebResourceResponse interceptRequest(String url) {
        if (builder == null || url == null || !url.startsWith("http")) return null;
        String path = url.replaceAll("[?#].*$", "");
        String ext = path.substring(path.lastIndexOf('/') + 1);
        ext = ext.contains(".") ? ext.substring(ext.lastIndexOf('.') + 1).toLowerCase() : "";
        if (!builder.extensionConfig.canCache(ext)) return null;
        try {
            File file = fetch(url);
            if (file == null) return null;
            return new WebResourceResponse(CacheExtensionConfig.getMimeType(ext), "UTF-8", new FileInputStream(file));
        } catch (Exception e) {
            if (builder.debug) Log.w("CacheWebView", "cache failed: " + url, e);
            return null;
        }
    }

    private synchronized File fetch(String url) throws Exception {
        StringBuilder name = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) name.append(String.format("%02x", b));
        File file = new File(builder.cachePath, name.toString());
        // Cached files are never evicted here, unlike the library, whose cache is bounded by the
        // builder's size.
        if (file.exists()) return file;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(builder.connectTimeoutSecond * 1000);
        conn.setReadTimeout(builder.readTimeoutSecond * 1000);
        if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
        try {
            if (conn.getResponseCode() != 200) return null;
            builder.cachePath.mkdirs();
            File tmp = new File(builder.cachePath, name + ".tmp");
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return tmp.renameTo(file) ? file : null;
        } finally {
            conn.disconnect();
        }
    }
}
