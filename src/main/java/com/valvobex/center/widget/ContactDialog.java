/*
 * Contact dialog with three rows: rl_qq, rl_tel and a wxOfficeNo number read from shared
 * preferences. The qq and phone values are read at tap time, and an empty value shows a toast
 * instead of calling SDKUtils. Tapping the wxOfficeNo number copies it to the clipboard and opens
 * a NormalDialog whose confirm button calls SDKUtils.startWXClient.
 */
package com.valvobex.center.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKUtils;

public class ContactDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Read once when the dialog is built, so later preference changes are not reflected until a
     * new dialog is created.
     */
    private String wxOfficeNo;
    public ContactDialog(Context context){
        super(context);
        // Falls back to a fixed literal. The tap handler looks for that same literal in the tip
        // strings and replaces it with this value.
        wxOfficeNo = SDKUtils.getSP(mContext,"wxOfficeNo","示例客服");
        setContentView(ResourceHelper.getIdByName(context,"layout","ssc_contact_cus"));
        setView(ResourceHelper.getStringById(mContext,"ssc_contact_us_title"),false,true);
        findViewById(ResourceHelper.getIdByName(mContext, "id", "rl_qq")).setOnClickListener(this);
        findViewById(ResourceHelper.getIdByName(mContext, "id", "rl_tel")).setOnClickListener(this);
        ((TextView)findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_wxn"))).setText(wxOfficeNo);
        findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_wxn")).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==ResourceHelper.getIdByName(mContext, "id", "rl_qq")){
            // Read at tap time rather than in the constructor. The return skips the remaining
            // checks for this tap.
            String qqNo = SDKUtils.getSP(mContext,"customerQQ","");
            if(TextUtils.isEmpty(qqNo)){
                SSToast.showToast(mContext,ResourceHelper.getStringById(mContext,"ssc_chat_qq_null"),false,true);
                return;
            }
            SDKUtils.qqChat(mContext,qqNo);
        }
        if(view.getId()==ResourceHelper.getIdByName(mContext, "id", "rl_tel")){
            String telNo = SDKUtils.getSP(mContext,"customerTEL","");
            if(TextUtils.isEmpty(telNo)){
                SSToast.showToast(mContext,ResourceHelper.getStringById(mContext,"ssc_call_tel_null"),false,true);
                return;
            }
            SDKUtils.callUS(mContext,telNo);
        }
        if(view.getId()==ResourceHelper.getIdByName(mContext, "id", "tv_wxn")){
            String tips ;
            // If fetching tips2 or copying to the clipboard throws, tips1 is used instead, and the
            // chat dialog still opens. In both texts the default literal is replaced with the
            // stored number.
            try {
                tips = ResourceHelper.getStringById(mContext,"ssc_start_wx_tips2").replace("示例客服",wxOfficeNo);
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, wxOfficeNo));
            }catch (Exception e){
                tips = ResourceHelper.getStringById(mContext,"ssc_start_wx_tips1").replace("示例客服",wxOfficeNo);
            }
            // Cancel has a null listener, so only the confirm button starts the client.
            new NormalDialog(mContext,tips,
                    ResourceHelper.getStringById(mContext, "ssc_cancel"), null,
                    ResourceHelper.getStringById(mContext,"ssc_open"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SDKUtils.startWXClient(mContext);
                }
            }).show();
        }
    }
}
