/*
 * Settings page from the floating menu, with switches for auto-login and the floating window.
 * While the dialog is open, switch changes are only recorded in fields. On dismiss, auto-login is
 * saved to shared preferences if it changed, and the floating window is destroyed if its switch
 * was turned off.
 */
package com.valvobex.center.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.valvobex.center.controller.Floating;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKUtils;

/**
 *
 * Description：浮窗菜单里的设置页面
 */
public class SettingDialog extends BaseDialog{
    private Switch sw_auto;
    private Switch sw_float;
    /**
     * Current state of the auto-login switch, compared with isAutoLogin on dismiss so the
     * preference is written only when the two differ.
     */
    private boolean isChecked;
    private boolean isAutoLogin;
    /**
     * Starts true whatever the float switch first shows, so the window is destroyed only after
     * that switch is actually changed to off.
     */
    private boolean isShowFloat = true;

    public SettingDialog(Context context) {
        super(context);
        setContentView(ResourceHelper.getIdByName(mContext,"layout","ssc_float_setting"));
        setView(ResourceHelper.getStringById(context,"ssc_float_menu_setting"),false,true);
        initView();
    }

    private void initView() {
        sw_auto = (Switch) findViewById(ResourceHelper.getIdByName(mContext,"id","sw_auto"));
        sw_float = (Switch) findViewById(ResourceHelper.getIdByName(mContext,"id","sw_float"));
        // Auto-login defaults to on when nothing is stored.
        isAutoLogin = SDKUtils.getSP(mContext,"isAutoLogin",true);
        sw_auto.setChecked(isAutoLogin);
        isChecked = isAutoLogin;
        sw_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The parameter hides the field of the same name, hence the qualified assignment.
                SettingDialog.this.isChecked = isChecked;
            }
        });
        sw_float.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isShowFloat = isChecked;
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(isChecked!=isAutoLogin){
                    isAutoLogin = isChecked;
                    SDKUtils.saveSP(mContext,"isAutoLogin", isAutoLogin);
                }
                if(!isShowFloat){
                    Floating.getInstance().destroyFloat();
                }
            }
        });


    }
}
