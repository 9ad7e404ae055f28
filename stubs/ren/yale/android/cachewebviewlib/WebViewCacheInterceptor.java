/* Small working replacement for the cachewebviewlib WebView cache: the settings for WebViewCacheInterceptorInst
 * (the cache size is not enforced, and FORCE is the one cache type). */
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {

    public static class Builder {
        File cachePath;
        int connectTimeoutSecond = 20;
        int readTimeoutSecond = 20;
        CacheExtensionConfig extensionConfig = new CacheExtensionConfig();
        boolean debug;

        public Builder(Context context) {
            cachePath = new File(context.getCacheDir(), "webview_cache");
        }

        public Builder setCachePath(File file) { cachePath = file; return this; }
        /**
         * The size is ignored here, unlike the library, which caps its cache.
         */
        public Builder setCacheSize(long size) { return this; }
        public Builder setConnectTimeoutSecond(int s) { connectTimeoutSecond = s; return this; }
        public Builder setReadTimeoutSecond(int s) { readTimeoutSecond = s; return this; }
        public Builder setCacheType(CacheType type) { return this; }
        public Builder setCacheExtensionConfig(CacheExtensionConfig config) { extensionConfig = config; return this; }
        public Builder setDebug(boolean debug) { this.debug = debug; return this; }
    }
}
