package com.selnolix.zw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebResourceRequest;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.valvobex.center.SSCenter;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.center.controller.Floating;
import com.valvobex.center.controller.LoginController;
import com.valvobex.center.controller.ThirdLoginController;
import com.valvobex.center.widget.FloatView;
import com.valvobex.psdk.SSPAdTracking;
import com.valvobex.psdk.SSPPay;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.plugin.PluginFactory;
import com.yx.sanhai.utils.SongShuSDKHelp;
import com.yx.sanhai.webview.MyWebViewHelp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import gameserver.GameServer;

/**
 * The host's part under Robolectric, shared by the start command and the tests: starts the stand-in
 * server and the launcher activity, grants what it asks for, finishes the page load, launches the
 * app's own activities, drives the newest window and lets the main looper run on real time.
 */
public class AppHost {
    /**
     * Log tags that changes() reports as game lines; every other tag is ignored.
     */
    private static final List<String> GAME_TAGS = Arrays.asList("onInit", "onLogin", "onPay", "onLogout", "onExit", "onAntiAddiction");

    /** Background tasks handed on and not yet run to their end. */
    private static final AtomicInteger PENDING = new AtomicInteger();
    /**
     * The count rises before the task is handed to the pool, so settle never sees 0 while a task
     * is queued but not yet started. It falls in finally, so a task that throws still lets settle
     * finish.
     */
    private static final Executor COUNTED = command -> {
        PENDING.incrementAndGet();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                command.run();
            } finally {
                PENDING.decrementAndGet();
            }
        });
    };

    public final Application app = RuntimeEnvironment.getApplication();

    public AppHost() {
        // Every AsyncTask the app runs goes through COUNTED from here on.
        ShadowPausedAsyncTask.overrideExecutor(COUNTED);
    }
    public final List<Activity> activities = new ArrayList<>();
    private final List<ActivityController<?>> running = new ArrayList<>();
    public final List<Intent> intents = new ArrayList<>();
    public Activity game;
    public WebView webView;
    /**
     * How far changes() has reported from each source, so each item is reported once.
     */
    private int toastsSeen, loadsSeen, logsSeen, intentsSeen;
    /**
     * Starts empty, so an empty first window adds no line.
     */
    private String lastTexts = "";

    public static AppHost start(Class<? extends Activity> launcher) throws Exception {
        // The server is up before the launch, so the page's first requests get answers. LOADED is
        // cleared so jsCalls and changes see only this run.
        GameServer.start(GameServer.PORT);
        RecordingWebView.LOADED.clear();
        AppHost host = new AppHost();
        host.launch(new Intent(host.app, launcher));
        host.settle();
        return host;
    }

    /** Forgets the app's singletons and the stand-ins' state, as a new process would. */
    public static void reset() throws Exception {
        // Fields that are static and not final are reset. Booleans become false, and a field of
        // the holder's own type that was set gets a fresh instance from the no-argument
        // constructor. Other reference fields become null, and int or long fields keep their
        // values.
        Class<?>[] holders = {SSPSDK.class, SSPUser.class, SSPPay.class, SSPAdTracking.class, PluginFactory.class,
                SSCenter.class, LoginController.class, DBHelper.class, Floating.class, ThirdLoginController.class,
                FloatView.class, SongShuSDKHelp.class, MyWebViewHelp.class, PhoneNumberAuthHelper.class, com.quicksdk.Payment.class};
        for (Class<?> holder : holders) {
            for (Field field : holder.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) continue;
                field.setAccessible(true);
                if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                    field.set(null, false);
                } else if (field.getType() == holder && field.get(null) != null) {
                    Constructor<?> eager = holder.getDeclaredConstructor();
                    eager.setAccessible(true);
                    field.set(null, eager.newInstance());
                } else if (!field.getType().isPrimitive()) {
                    field.set(null, null);
                }
            }
        }
        GameServer.reset();
    }

    private void launch(Intent intent) {
        try {
            // The intent has to resolve to an activity in the manifest; otherwise info is null and
            // the next line throws.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            ActivityController<?> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            running.add(controller);
            activities.add(activity);
            // Only the last permission request is granted. Its result is delivered here by hand
            // because Robolectric never answers a request.
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            WebView page = activity.findViewById(R.id.webview);
            // The first activity holding R.id.webview becomes game; later ones do not replace it.
            if (page != null && game == null) {
                game = activity;
                webView = page;
                // Robolectric loads nothing, so the finished load is reported by hand with the
                // last requested url.
                shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper on real time until no request is under way and nothing is due. */
    public void settle() {
        // Gives up after 20 s even when still busy. Otherwise it returns after three idle polls in
        // a row, about 90 ms.
        long end = System.currentTimeMillis() + 20000, last = System.currentTimeMillis();
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            sleep(30);
            long now = System.currentTimeMillis();
            // The looper clock advances by the real time that has passed, so delayed posts fire in
            // step with the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            boolean busy = PENDING.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            // Every started intent is recorded, but only those for this package, by component or
            // by package, or with a "com.zenlara." action are launched. Because && binds tighter
            // than ||, these are three alternatives.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                intents.add(intent);
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())
                        || app.getPackageName().equals(intent.getPackage())
                        || intent.getAction() != null && intent.getAction().startsWith("com.zenlara.")) {
                    launch(intent);
                }
            }
            // Iterates over a copy because running is changed inside the loop.
            for (ActivityController<?> controller : new ArrayList<>(running)) {
                if (!controller.get().isFinishing()) continue;
                running.remove(controller); // a finished activity is taken down and its window goes
                controller.pause().stop().destroy();
                // Taking an activity down can post more work, so quiet counting starts again.
                quiet = 0;
            }
        }
    }

    /** Lets that much app time pass, the looper running as it goes. */
    public void waitSeconds(double seconds) {
        // The app clock jumps the whole span at once, then settle runs on real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        settle();
    }

    /** A page bridge call, the way the page makes it; returns the value the app confirms. */
    public String call(String method, String json) {
        JsPromptResult result = prompt(method, json);
        settle();
        // Read after settle, so an answer the app confirms later on the main looper still counts.
        return result.getStringResult();
    }

    /** The bridge call's prompt alone, the app not yet let run on. */
    public JsPromptResult prompt(String method, String json) {
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(),
                "js://webview?methodName=" + method + "&param=" + Uri.encode(json), "", result);
        return result;
    }

    public static List<View> windows() {
        return WindowManagerGlobal.getInstance().getWindowViews();
    }

    /**
     * The n-th view (from 1) with that id name, the app's or else Android's, in the newest window that holds one;
     * when no view has that id, the n-th whose shown text is that word (buttons built in code have no id).
     */
    public View find(String idName, int n) {
        // getIdentifier gives 0 for an unknown name; the app's id is tried first, then Android's.
        int own = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        int id = own != 0 ? own : app.getResources().getIdentifier(idName, "id", "android");
        boolean held = id != 0 && windows().stream().anyMatch(root -> root.findViewById(id) != null);
        // Falls back to matching shown text when the id is unknown or in no window. get throws
        // when fewer than n views match.
        return newest(held ? view -> view.getId() == id : view -> view instanceof TextView && view.isShown()
                && ((TextView) view).getText().toString().equals(idName), idName).get(n - 1);
    }

    public View find(String idName) {
        return find(idName, 1);
    }

    /** The views that pass the test, in tree order, in the newest window that holds one. */
    private static List<View> newest(Predicate<View> test, String what) {
        List<View> roots = windows();
        // Windows are listed in the order they were added, so the search runs from the newest
        // down.
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(roots.get(i), test, found);
            if (!found.isEmpty()) return found;
        }
        throw new IllegalStateException("no window holds " + what);
    }

    private static void collect(View view, Predicate<View> test, List<View> found) {
        if (test.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), test, found);
        }
    }

    /**
     * A finger's tap on the n-th view with that id name: a press and a release on its centre, given to
     * its window; a list picks a row once its pressed state has shown.
     */
    public void click(String idName, int n) {
        View view = find(idName, n);
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_UP, 0, 0);
        // Advances by the pressed-state delay so a list's row click, posted after it, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
        settle();
    }

    public void click(String idName) {
        click(idName, 1);
    }

    /** Presses on the view's centre, moves by dx, dy pixels and releases there. */
    public void drag(String idName, int dx, int dy) {
        View view = find(idName);
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_MOVE, dx, dy);
        touch(view, MotionEvent.ACTION_UP, dx, dy);
        settle();
    }

    /** A touch at the centre of the view's shown part moved by dx, dy; raw coordinates on the screen. */
    private static void touch(View view, int action, int dx, int dy) {
        Rect shown = new Rect();
        int[] inWindow = new int[2], onScreen = new int[2];
        view.getGlobalVisibleRect(shown);
        view.getLocationInWindow(inWindow);
        view.getLocationOnScreen(onScreen);
        int x = shown.centerX() + dx, y = shown.centerY() + dy;
        long now = SystemClock.uptimeMillis();
        // Raw position is the window position plus the window's offset on screen. With a centre at
        // (100, 200) and the window at (0, 50), raw is (100, 250). setLocation then sets the
        // window-relative x and y.
        MotionEvent event = MotionEvent.obtain(now, now, action, x + onScreen[0] - inWindow[0], y + onScreen[1] - inWindow[1], 0);
        event.setLocation(x, y);
        // Dispatched from the root, so the window's own routing, interceptions included, picks the
        // target.
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    /** The back key, given to the newest window that takes key input. */
    public void back() {
        List<View> roots = windows();
        View top = roots.get(roots.size() - 1);
        // Skips windows flagged not focusable, such as toasts, stopping at index 0. The bottom
        // window takes the key even when it is flagged.
        for (int i = roots.size() - 1; i > 0 && (((WindowManager.LayoutParams) top.getLayoutParams()).flags
                & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0; ) top = roots.get(--i);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** A tapped link in the newest window's WebView: its client may take it, else the WebView loads it. */
    public void link(String url) {
        WebView web = (WebView) newest(WebView.class::isInstance, "a WebView").get(0);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // As a real WebView does, the url is loaded only when the client returns false.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request)) web.loadUrl(url);
        settle();
    }

    /** The texts shown in the newest window. */
    public String texts() {
        List<View> roots = windows();
        StringBuilder sb = new StringBuilder();
        collect(roots.get(roots.size() - 1), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Only VISIBLE views count; invisible and gone subtrees are skipped whole.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    public List<String> toasts() {
        List<String> out = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            StringBuilder sb = new StringBuilder();
            if (toast.getView() != null) collect(toast.getView(), sb);
            // Text-only toasts keep their text in the shadow's field. The cast picks
            // String.valueOf(Object), so null prints "null" instead of reaching the char[]
            // overload.
            out.add(sb.length() > 0 ? sb.toString() : String.valueOf((Object) ReflectionHelpers.getField(shadowOf(toast), "text")));
        }
        return out;
    }

    public static List<String> jsCalls() {
        List<String> out = new ArrayList<>();
        // Only javascript: urls, which are the app's calls into the page.
        for (String url : RecordingWebView.LOADED) if (url.startsWith("javascript:")) out.add(url);
        return out;
    }

    /** What changed since the last report, a line each. */
    public List<String> changes() {
        List<String> out = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            if (GAME_TAGS.contains(logs.get(logsSeen).tag)) out.add("game: " + logs.get(logsSeen).tag + " " + logs.get(logsSeen).msg);
        }
        List<String> toasts = toasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) out.add("toast: " + toasts.get(toastsSeen));
        for (; loadsSeen < RecordingWebView.LOADED.size(); loadsSeen++) {
            String url = RecordingWebView.LOADED.get(loadsSeen);
            out.add((url.startsWith("javascript:") ? "page: " : "load: ") + url);
        }
        for (; intentsSeen < intents.size(); intentsSeen++) out.add("intent: " + intents.get(intentsSeen).toUri(0));
        // With no window there is nothing to read, so texts() is not called.
        String texts = windows().isEmpty() ? "" : texts();
        if (!texts.equals(lastTexts)) out.add("window: " + (lastTexts = texts));
        return out;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; settle keeps looping until its own end.
            Thread.currentThread().interrupt();
        }
    }
}
