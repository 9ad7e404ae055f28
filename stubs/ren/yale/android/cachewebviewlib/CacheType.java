/* Small working replacement for the cachewebviewlib WebView cache: FORCE, the one mode, serves a cached file
 * without fetching it again. */
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    /**
     * Only FORCE exists here; the library also has NORMAL.
     */
    FORCE
}
