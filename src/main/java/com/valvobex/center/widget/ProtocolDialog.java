/*
 * Shows protocol text rendered from HTML with agree and deny buttons, and on show resizes itself
 * to fixed dp sizes that depend on orientation. Deny only closes the dialog; agree closes it and
 * then calls the caller's agree callback.
 */
package com.valvobex.center.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKUtils;

/**
 *
 * Description：弹出协议
 */
public class ProtocolDialog extends BaseDialog {
    /**
     * Called only by the agree button; declining gives the caller no notification.
     */
    interface ReadCallBack {
        void agree();
    }

    public ProtocolDialog(Context context, String content, final ReadCallBack callBack) {
        super(context);
        setContentView(ResourceHelper.getIdByName(mContext,"layout","ssc_user_protocol"));
        setView(ResourceHelper.getStringById(context,"ssc_protocol_title"),false,false);
        TextView textView = (TextView) findViewById(ResourceHelper.getIdByName(mContext,"id","tv_protocol"));
        textView.setText(Html.fromHtml(content));
        findViewById(ResourceHelper.getIdByName(mContext,"id","btn_denial")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(ResourceHelper.getIdByName(mContext,"id","btn_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so anything the callback shows appears after this
                // dialog has closed.
                dismiss();
                callBack.agree();
            }
        });
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(), once the window exists.
        super.show();
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.gravity = Gravity.CENTER;
        View view = findViewById(ResourceHelper.getIdByName(mContext,"id","sv_protocol"));
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Portrait uses a 326 by 422 dp window with a 300 dp text area; landscape uses 422 by 322
        // dp with a 200 dp area. In both, the text area is 122 dp shorter than the window.
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            p.width = SDKUtils.dip2px(mContext,326);
            p.height = SDKUtils.dip2px(mContext,422);
            layoutParams.height = SDKUtils.dip2px(mContext,300);
        }else {
            p.width = SDKUtils.dip2px(mContext,422);
            p.height = SDKUtils.dip2px(mContext,322);
            layoutParams.height = SDKUtils.dip2px(mContext,200);
        }
        getWindow().setAttributes(p);  //设置生效

    }
}
