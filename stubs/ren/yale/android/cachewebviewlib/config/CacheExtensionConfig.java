/* Small working replacement for the cachewebviewlib WebView cache: the file extensions that are cached (common
 * static types plus the added ones) and their mime types. */
package ren.yale.android.cachewebviewlib.config;

import java.util.HashMap;
import java.util.Map;

public class CacheExtensionConfig {
    private static final String[] DEFAULTS = {"js", "application/javascript", "css", "text/css", "png", "image/png",
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "webp", "image/webp", "svg", "image/svg+xml",
            "ico", "image/x-icon", "woff", "font/woff", "ttf", "font/ttf", "bmp", "image/bmp",
            "json", "application/json", "mp3", "audio/mpeg"};
    private static final Map<String, String> MIME = new HashMap<>();
    private final Map<String, Boolean> extensions = new HashMap<>();

    static {
        for (int i = 0; i < DEFAULTS.length; i += 2) MIME.put(DEFAULTS[i], DEFAULTS[i + 1]);
    }

    public CacheExtensionConfig() {
        for (int i = 0; i < DEFAULTS.length - 4; i += 2) extensions.put(DEFAULTS[i], true); // all but json, mp3
    }

    public CacheExtensionConfig addExtension(String extension) {
        extensions.put(extension.toLowerCase(), true);
        return this;
    }

    public boolean canCache(String extension) {
        return extensions.containsKey(extension);
    }

    public static String getMimeType(String extension) {
        String mime = MIME.get(extension);
        return mime != null ? mime : "application/octet-stream";
    }
}
