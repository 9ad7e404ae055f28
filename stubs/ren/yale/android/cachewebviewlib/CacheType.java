/* Small working replacement for the cachewebviewlib WebView cache: FORCE serves a cached file without fetching
 * again, NORMAL fetches again each time and serves the fresh copy. */
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    FORCE, NORMAL
}
