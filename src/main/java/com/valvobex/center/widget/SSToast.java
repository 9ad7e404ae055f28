/*
 * Static helpers that show toasts with custom layouts, inflated from resources looked up by name.
 * showToast puts any text into a simple layout and can centre it. showAutoLoginToast shows a
 * login-success message with an icon at the top of the screen and prefers the phone over the name.
 */
package com.valvobex.center.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvobex.utils.ResourceHelper;

/**
 *
 * Description：弹出toast
 */
public class SSToast {
    public static void showToast(Context context, String content, boolean isLong, boolean isCenter){
        // makeText supplies the duration, but its default view is then replaced by the inflated
        // layout, so the text must also be set on that layout's TextView.
        Toast toast = Toast.makeText(context,content,isLong? Toast.LENGTH_LONG: Toast.LENGTH_SHORT);
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") ViewGroup view = (ViewGroup) inflater.inflate(ResourceHelper.getIdByName(context,"layout","ssc_layout_toast"),null,false);
        TextView tv = (TextView) view.findViewById(ResourceHelper.getIdByName(context,"id","ssc_toast_content1"));
        tv.setText(content);
        toast.setView(view);
        // Without isCenter the toast keeps the default position it got from makeText.
        if(isCenter)
            toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showAutoLoginToast(Context context, String name, String phone){
        Toast toast=new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") ViewGroup view = (ViewGroup) inflater.inflate(ResourceHelper.getIdByName(context,"layout","ssc_logined_tip"),null,false);
        TextView tv = (TextView) view.findViewById(ResourceHelper.getIdByName(context,"id","toast_content2"));
        ImageView iv = (ImageView) view.findViewById(ResourceHelper.getIdByName(context,"id","iv_user_icon"));
        // A non-empty phone takes precedence: it selects the phone icon and starts the success
        // text. Otherwise the name and the user icon are used.
        if(!TextUtils.isEmpty(phone)){
            iv.setBackground(context.getResources().getDrawable(ResourceHelper.getIdByName(context,"drawable","ssc_ic_phone")));
            tv.setText(phone + ResourceHelper.getStringById(context,"ssc_login_success"));
        }else{
            iv.setBackground(context.getResources().getDrawable(ResourceHelper.getIdByName(context,"drawable","ssc_ic_user")));
            tv.setText(name + ResourceHelper.getStringById(context,"ssc_login_success"));
        }
        toast.setView(view);
        // The view is laid out as fullscreen only in landscape.
        if(context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
            toast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);//全屏
        toast.setDuration(Toast.LENGTH_LONG);
        // The y offset of 20 is in pixels, not dp.
        toast.setGravity(Gravity.TOP,0,20);
        toast.show();
    }
}
