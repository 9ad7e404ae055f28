/*
 * Base for the dialogs in this package. Both constructors remove the title bar, make the window
 * full-screen and transparent, and turn off cancel-on-outside-touch. The two-argument constructor
 * also loads the loading layout with the given cancelability. Subclasses set their own layout and
 * call setView, which expects title_name, title_left and title_right in it. onLayoutCallBack
 * centers the window and sizes it from the screen, and setContentView(View) applies that size to
 * the view.
 */
package com.valvobex.center.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKUtils;

public class BaseDialog extends Dialog {

    /**
     * Set in init and used by subclasses to resolve resources by name.
     */
    protected Context mContext;

    /**
     * Stays null when the two-argument constructor is used, and hideSoftInput checks for that.
     */
    private InputMethodManager inputManager;

    /**
     * Cleared on dismiss. Nothing in this class assigns it.
     */
    protected BaseDialog cacheDialog;

    public BaseDialog(Context context) {
        super(context);
        // Obtained before init, from the context passed in rather than from mContext.
        inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        init(context);
    }

    public BaseDialog(Context context, boolean cancelable) {
        super(context);
        init(context);
        setContentView(ResourceHelper.getIdByName(mContext,"layout","ssc_dialog_loading"));
        setCancelable(cancelable);
    }

    public void setView(String title,boolean back,boolean close){
        ((TextView)findViewById(ResourceHelper.getIdByName(mContext, "id", "title_name"))).setText(title);
        ImageView titleBack = findViewById(ResourceHelper.getIdByName(mContext, "id", "title_left"));
        // The back icon only changes visibility, and no click listener is attached to it. The
        // close icon, when shown, dismisses the dialog.
        if(back){
            titleBack.setVisibility(View.VISIBLE);
        }else{
            titleBack.setVisibility(View.GONE);
        }

        ImageView titleClose = findViewById(ResourceHelper.getIdByName(mContext, "id", "title_right"));
        if(close){
            titleClose.setVisibility(View.VISIBLE);
            titleClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        dismiss();
                }
            });
        }else{
            titleClose.setVisibility(View.GONE);
        }
    }


    private void init(Context mContext) {
        this.mContext = mContext;
        // Window features must be requested before any content is set, which is why both
        // constructors call init before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_ALT_FOCUSABLE_IM is in the mask but not in the value, so this sets full-screen and
        // clears that flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (cacheDialog != null) {
            cacheDialog = null;
        }
    }

    @Override
    public void setContentView(View view) {
        int[] size = onLayoutCallBack();
        super.setContentView(view, new ViewGroup.LayoutParams(size[0], size[1]));
    }

    public int[] onLayoutCallBack() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Worked example: on a 1080x2340 px screen at density 3, the 40 dp margin is 120 px. sp_w
        // is 1080 and sp_h is 2340, giving a width of 960 and a height of 1170.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());
        Point sp = SDKUtils.getScreenSize(mContext);
        // Using min and max makes the size the same in portrait and landscape. The short side sets
        // the width and the long side sets the height.
        int sp_w = Math.min(sp.x, sp.y);
        int sp_h = Math.max(sp.x, sp.y);
        lp.width = sp_w - margin;
        lp.height = sp_h / 2;
        dialogWindow.setAttributes(lp);
        // The size is both applied to the window and returned, so setContentView(View) can give
        // the content view matching layout params.
        return new int[]{lp.width, lp.height};
    }

    protected void hideSoftInput(){
        // Hides the keyboard only when a manager exists and reports an active input method.
        if(inputManager!=null && inputManager.isActive()){
            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
