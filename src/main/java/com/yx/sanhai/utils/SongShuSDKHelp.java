/*
 * A single shared helper links MainActivity and the game to SSPSDK. MainActivity calls active()
 * and then initSDK() once in onCreate; the other methods turn field maps into SDK requests or
 * return small maps describing channel and version. active() stores the on/off flag and tags the
 * WebView user agent, while initSDK() reads the package version and, only when the flag is on,
 * keeps the activity, creates MyGameListener and starts the SDK. Methods that post work to the UI
 * thread need that activity, so they work only after initSDK has run with the flag on.
 */
package com.yx.sanhai.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valvobex.psdk.SSPPay;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.bean.RoleInfo;

import java.util.HashMap;
import java.util.Map;

public class SongShuSDKHelp {

    //静态变量instance会在类装载的时加载,对象的初始化是在成员的初始化后面，所以保证了顺序
    private static SongShuSDKHelp instance=new SongShuSDKHelp();
    /**
     * The Android versionName, read in initSDK whatever the flag, and reported by getCurrChannel.
     */
    private String versionName;

    private SongShuSDKHelp(){}

    public static SongShuSDKHelp getInstance(){
        return instance;
    }

    /**
     * Null until active() runs; isActive callers and getCurrChannel unbox it, so active() must be
     * called first.
     */
    private Boolean active;
    private String gameVersion;
    private MyGameListener sdkListener;
    /**
     * Set only by initSDK when active; login, pay, share, queryAntiAddiction and logout all use
     * it.
     */
    private Activity mActivity;

    //初始化webview Ua
    public void active(WebView webView, boolean isUseSongShuSDK, String gameVersion){
        this.active = isUseSongShuSDK;
        this.gameVersion = gameVersion;
        setUAWebview(webView);
    }

    //设置webview Ua
    public void setUAWebview(WebView webView){
        WebSettings webSetting = webView.getSettings();
        // Appends the fixed webview-songshu/1 token, with spaces around it, to the WebView's
        // current agent string; each call appends it again.
        String userAgent = webSetting.getUserAgentString() + " webview-songshu/1 ";
        webSetting.setUserAgentString(userAgent);
    }

    public void initSDK(Activity act, boolean isDebug){
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionName
            versionName = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only with the flag on are the listener created and the SDK started; with it off, the SDK
        // forwarders in MainActivity do nothing.
        if (isActive()){
            mActivity = act;
            sdkListener = new MyGameListener(act);
            SSPSDK.getInstance().onCreate(act,sdkListener);
        }
    }

    public void login(){
        // Posted so the SDK login runs on the UI thread, whatever thread called this.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SSPUser.getInstance().login();
            }
        });
    }

    /**
     * Each numeric field must be present and hold a Double, or the cast or unboxing throws before
     * the try block is reached. intValue truncates toward zero, so a productPrice of 6.0 gives 6
     * and 9.9 gives 9.
     */
    public void pay(final Map dataMap) {
        //int 数据类型
        int dataType = ((Double) dataMap.get("dataType")).intValue();
        //String 区服ID
        String serverid = (String) dataMap.get("serverId");
        //String 区服名称
        String serverName = (String) dataMap.get("serverName");
        //String 角色ID
        String roleId = (String) dataMap.get("roleId");
        //String 角色名称
        String roleName = (String) dataMap.get("roleName");
        //int 角色等级
        int roleLevel = ((Double) dataMap.get("roleLevel")).intValue();
        //String 角色所属帮派
        String party = (String) dataMap.get("partyName");
        //String 角色拥有虚拟币金额
        String balance = (String) dataMap.get("balance");
        //int 角色VIP等级
        int vipLevel = ((Double) dataMap.get("vipLevel")).intValue();
        //long 角色创建时间
        long roleCreateTime = ((Double) dataMap.get("roleCTime")).intValue();

        //String 订单号
        String orderId = (String) dataMap.get("orderId");
        //String 道具ID
        String productId = (String) dataMap.get("productId");
        //String 道具名称
        String productName = (String) dataMap.get("productName");
        //String 道具描述
        String productDesc = (String) dataMap.get("productDesc");
        //int 兑换比例
        int ratio = ((Double) dataMap.get("ratio")).intValue();
        //int 支付价格
        int price = ((Double) dataMap.get("productPrice")).intValue();
        //String 扩展信息
        String ext = (String) dataMap.get("ext");

        // This catch covers only building RoleInfo and Payment and posting the Runnable; the pay
        // call itself runs later on the UI thread.
        try {
            final RoleInfo roleInfo = new RoleInfo(dataType, serverid, serverName, roleId, roleName, roleLevel,
                    party, balance, vipLevel, roleCreateTime);
            final Payment pay = new Payment(orderId, productId, productName, productDesc, ratio, price, ext);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SSPPay.getInstance().pay(roleInfo, pay);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares plain text through the system chooser: the subject is title, the body is content and
     * url joined by a newline, and title also heads the chooser.
     */
    public void share(Map dataMap){
        //标题
        String title = (String) dataMap.get("title");
        //留言
        String content = (String) dataMap.get("content");
        String sourceName = (String) dataMap.get("sourceName");
        String sourceUrl = (String) dataMap.get("sourceUrl");
        String titleUrl = (String) dataMap.get("titleUrl");
        // 链接
        String url = (String) dataMap.get("url");
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
        mActivity.startActivity(Intent.createChooser(intent, title));
    }

    public void switchLogin(){
        SSPUser.getInstance().switchLogin();
    }

    /**
     * Uses the same keys and Double casts as the role half of pay, and submits the role data to
     * the SDK on the calling thread.
     */
    public void sendExtraData(Map dataMap) {

        //int 数据类型
        int dataType = ((Double) dataMap.get("dataType")).intValue();
        //String 区服ID
        String serverid = (String) dataMap.get("serverId");
        //String 区服名称
        String serverName = (String) dataMap.get("serverName");
        //String 角色ID
        String roleId = (String) dataMap.get("roleId");
        //String 角色名称
        String roleName = (String) dataMap.get("roleName");
        //int 角色等级
        int roleLevel = ((Double) dataMap.get("roleLevel")).intValue();
        //String 角色所属帮派
        String party = (String) dataMap.get("partyName");
        //String 角色拥有虚拟币金额
        String balance = (String) dataMap.get("balance");
        //int 角色VIP等级
        int vipLevel = ((Double) dataMap.get("vipLevel")).intValue();
        //long 角色创建时间
        long roleCreateTime = ((Double) dataMap.get("roleCTime")).intValue();

        RoleInfo roleInfo = new RoleInfo(dataType, serverid, serverName, roleId, roleName, roleLevel,
                party, balance, vipLevel, roleCreateTime);

        SSPUser.getInstance().submitExtraData(roleInfo);
    }

    public void exit() {
    }

    /**
     * Reports every function id as supported.
     */
    public boolean isUserSupport(String functionID) {
        return true;
    }

    public Boolean isActive() {
        return active;
    }

    //返回子渠道
    public Map getCurrSubChannel(){
        // Returns the SDK's channel id as a string under subChannel.
        String channel = String.valueOf(SSPSDK.getInstance().getChannelID());
        Map ret = new HashMap();
        ret.put("subChannel",channel);
        return ret;
    }

    //返回渠道版本信息
    public Map getCurrChannel(){
        Map ret = new HashMap();
        ret.put("versionName",versionName);
        // Chooses one of two fixed channel labels from the flag: the SDK channel when active,
        // android-nosdk otherwise.
        if (active){
            ret.put("channel","yinxiang");
        }else{
            ret.put("channel","android-nosdk");
        }
        return ret;
    }

    //返回游戏版本
    public Map getGameversion(){
        Map ret = new HashMap();
        // Holds the manifest gameVersion stored by active(), or null if active() has not run.
        ret.put("gameversion",gameVersion);
        return ret;
    }



    //查询防沉迷信息，结果通过onAntiAddiction回调返回
    public void queryAntiAddiction() {
        // Called from MyGameListener.onLogin after a successful login and posted to the UI thread,
        // so mActivity must have been set by initSDK.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SSPUser.getInstance().queryAntiAddiction();
            }
        });
    }

    //登出账号
    public void logout() {
        // Posted to the UI thread like login, and likewise needs mActivity from initSDK.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SSPUser.getInstance().logout();
            }
        });

    }
}
