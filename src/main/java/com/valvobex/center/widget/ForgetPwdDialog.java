/*
 * Dialog with three buttons: the bind button shows a toast, the unbind button opens a
 * ContactDialog, and every click closes this dialog.
 */
package com.valvobex.center.widget;

import android.content.Context;
import android.view.View;

import com.valvobex.utils.ResourceHelper;

public class ForgetPwdDialog extends BaseDialog implements View.OnClickListener {
    public ForgetPwdDialog(Context context) {
        super(context);
        setContentView(ResourceHelper.getIdByName(context, "layout", "ssc_forget_pwd"));
        initView();
    }

    private void initView() {
        findViewById(ResourceHelper.getIdByName(mContext, "id", "btn_on_bind")).setOnClickListener(this);
        findViewById(ResourceHelper.getIdByName(mContext, "id", "btn_off_bind")).setOnClickListener(this);
        findViewById(ResourceHelper.getIdByName(mContext, "id", "btn_cancel")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceHelper.getIdByName(mContext, "id", "btn_on_bind"))
            SSToast.showToast(mContext, ResourceHelper.getStringById(mContext, "ssc_is_bind_tip"), false, true);

       if (v.getId() == ResourceHelper.getIdByName(mContext, "id", "btn_off_bind"))
           new ContactDialog(mContext).show();
        // Runs for every button, so the cancel button only closes the dialog.
        dismiss();
    }

}
