package com.yx.sanhai.webview;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class MyWebChromeClient extends WebChromeClient {

    Gson gson = new Gson();


    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Uri uri = Uri.parse(message);

        // A message whose scheme is not js is an ordinary prompt and gets the platform's default
        // handling.
        if (!"js".equals(uri.getScheme())) {
            return super.onJsPrompt(view, url, message, defaultValue, result);

        }

        if (!"webview".equals(uri.getAuthority())) {
            return true;
        }

        Map args = null;
        String methodName = uri.getQueryParameter("methodName");

        String resultStr = null;

        // Only a page of the game URL's origin (scheme, host and port) may call the bridge.
        Uri page = Uri.parse(String.valueOf(url)), game = Uri.parse(MyWebViewHelp.getInstance().getGameUrl());
        // Ports must match exactly. A URL with an explicit :443 reports 443, while one with the
        // port omitted reports -1, so those two count as different origins.
        boolean isGameOrigin = TextUtils.equals(page.getScheme(), game.getScheme())
                && TextUtils.equals(page.getHost(), game.getHost()) && page.getPort() == game.getPort();
        // The && short-circuits, so the allow set is consulted only for game-origin pages; a null
        // methodName fails there.
        Boolean canInvoke = isGameOrigin && MyWebViewHelp.getInstance().getJsInterface().canInvoke(methodName);

        if (canInvoke) {

            String param = uri.getQueryParameter("param");

            Method method;
            try {
                method = MyJSInterface.class.getMethod(methodName, Map.class);
                if (param != null) {
                    // Gson maps a JSON object to a Map with numbers as Double. With no param query
                    // value, args stays null and the handler receives null.
                    args = gson.fromJson(param, Map.class);
                }
                Object obj = method.invoke(MyWebViewHelp.getInstance().getJsInterface(), args);
                if (obj != null) {
                    resultStr = gson.toJson(obj);
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        } else {
            System.out.println(methodName+"不是合法的方法");
        }

        // Reached on every path past the authority check, including refusals and failed
        // invocations, so the page's prompt() returns; the value is null unless a handler produced
        // one.
        result.confirm(resultStr);

        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Uri uri = Uri.parse(message);

        if ("js".equals(uri.getScheme())) {

            if ("webview".equals(uri.getAuthority())) {

                String methodName = uri.getQueryParameter("methodName");
                String paramJson = uri.getQueryParameter("param");

                System.out.println("接收android 主动调用js的返回值 methodName " + methodName);
                System.out.println("接收android 主动调用js的返回值 param " + paramJson);

                if (paramJson != null) {
                    Map param = gson.fromJson(paramJson, Map.class);
                }
            }
        } else {
            return super.onJsAlert(view, url, message, result);
        }
        result.confirm();

        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        // Below API 23 onReceivedHttpError is never called, so the page title is scanned for error
        // words instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                System.err.println("onReceivedTitle:"+title);
            }
        }
    }
}
