/*
 * Native side of the page-to-app bridge. MyWebChromeClient looks up a call by name, checks it
 * against this object's allow set, then invokes the matching public method by reflection with one
 * Map built from the call's JSON. A returned Map is sent back to the page as JSON, while null
 * gives the page an empty result.
 */
package com.yx.sanhai.webview;

import android.app.Activity;
import android.util.Log;

import com.yx.sanhai.utils.SongShuSDKHelp;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MyJSInterface {

    private Activity context;
    private Set<String>  methodSet;

    public MyJSInterface(Activity context) {
        this.context = context;
        // Allow set of callable names. Each entry must match a public method here that takes a
        // single Map, because the caller resolves it with getMethod(name, Map.class).
        methodSet = new HashSet<>();
        methodSet.add("callPay");
        methodSet.add("callLogin");
        methodSet.add("callShare");
        methodSet.add("callSwitchLogin");
        methodSet.add("callSelectServerExtraData");
        methodSet.add("callLevelUpExtraData");
        methodSet.add("callExitGameExtraData");
        methodSet.add("callGetChannel");
        methodSet.add("callGetSubChannel");
        methodSet.add("callGetGameversion");
        methodSet.add("callRefreshGame");
        methodSet.add("callLogout");
        methodSet.add("callEnterGameExtraData");
        methodSet.add("callCreateRoleExtraData");
    }

    public Boolean canInvoke(String methodName) {
        // HashSet.contains returns false for null, so a call with no methodName is refused.
        return methodSet.contains(methodName);
    }

    //拉起支付
    public Map callPay(Map param) {
        Log.d("MyJSInterface","callPay "+param);
        SongShuSDKHelp.getInstance().pay(param);
        // Returning null makes the bridge confirm the prompt with null, so fire-and-forget calls
        // give the page no value.
        return null;
    }

    //拉起登录
    public Map callLogin(Map p) {
        Log.d("MyJSInterface","callLogin "+p);
        SongShuSDKHelp.getInstance().login();
        return null;
    }

    public Map callLogout(Map p) {
        Log.d("MyJSInterface","callLogout "+p);
        SongShuSDKHelp.getInstance().logout();
        return null;
    }

    //拉起分享
    public Map callShare(Map p) {
        SongShuSDKHelp.getInstance().share(p);
        return null;
    }

    //切换账号
    public Map callSwitchLogin(Map p) {
        SongShuSDKHelp.getInstance().switchLogin();
        return null;
    }

    //选服额外数据上传
    public Map callSelectServerExtraData(Map p) {
        SongShuSDKHelp.getInstance().sendExtraData(p);
        return null;
    }

    //创建角色额外数据上传
    public Map callCreateRoleExtraData(Map p) {
        SongShuSDKHelp.getInstance().sendExtraData(p);
        return null;
    }

    //进入游戏使用额外数据上传
    public Map callEnterGameExtraData(Map p) {
        SongShuSDKHelp.getInstance().sendExtraData(p);
        return null;
    }

    //角色升级额外数据上传
    public Map callLevelUpExtraData(Map p) {
        SongShuSDKHelp.getInstance().sendExtraData(p);
        return null;
    }
    //退出游戏额外数据
    public Map callExitGameExtraData(Map p) {
        SongShuSDKHelp.getInstance().sendExtraData(p);
        return null;
    }

    //设置获得当前渠道接口
    public Map callGetChannel(Map p) {
        // The bridge serializes the returned Map with Gson; a null map gives the page the same
        // empty result as the fire-and-forget calls.
        return SongShuSDKHelp.getInstance().getCurrChannel();
    }
    //设置获得当前子渠道接口
    public Map callGetSubChannel(Map p) {
        return SongShuSDKHelp.getInstance().getCurrSubChannel();
    }

    //设置获得当前游戏版本
    public Map callGetGameversion(Map p) {
        return SongShuSDKHelp.getInstance().getGameversion();
    }

    //设置刷新游戏
    public Map callRefreshGame(Map p) {
        // Reloads the stored game URL through MyWebViewHelp.loadUrl, so after destroyWebView this
        // only logs the not-initialized message.
        MyWebViewHelp.getInstance().refreshGame();
        return null;
    }
}
