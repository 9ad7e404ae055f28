/*
 * Message dialog with up to two buttons, set up from the text and listeners given to the
 * constructor. A button whose label is null or empty is hidden. Otherwise its click dismisses the
 * dialog first and then calls the given listener if it is not null, so passing a null listener
 * gives a plain close button. When content is empty, tv_msg keeps the text from the layout.
 */
package com.valvobex.center.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvobex.utils.ResourceHelper;

public class NormalDialog extends BaseDialog {

    private String content;
    private String btnLeft;
    private String btnRight;
    private View.OnClickListener lisLeft;
    private View.OnClickListener lisRight;
    private TextView tv_msg;
    private Button btn_left;
    private Button btn_right;

    public NormalDialog(Context context, String content,
                        String btnLeft, View.OnClickListener lisLeft,
                        String btnRight, View.OnClickListener lisRight) {
        // The layout is set before initView runs, because initView looks up tv_msg and the two
        // buttons inside it.
        super(context);
        setContentView(ResourceHelper.getIdByName(context, "layout", "ssc_dialog_normal"));
        this.content = content;
        this.btnLeft = btnLeft;
        this.lisLeft = lisLeft;
        this.btnRight = btnRight;
        this.lisRight = lisRight;
        initView();
    }

    private void initView() {
        tv_msg = findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_msg"));
        btn_left = findViewById(ResourceHelper.getIdByName(mContext, "id", "btn_left"));
        btn_right = findViewById(ResourceHelper.getIdByName(mContext, "id", "btn_right"));

        if (!TextUtils.isEmpty(content)) tv_msg.setText(content);
        if (TextUtils.isEmpty(btnLeft)) {
            btn_left.setVisibility(View.GONE);
        } else {
            btn_left.setText(btnLeft);
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // dismiss() runs before the caller's listener, so a listener that opens
                    // another dialog does so after this one is closed.
                    if (lisLeft != null) lisLeft.onClick(view);
                }
            });
        }
        if (TextUtils.isEmpty(btnRight)) {
            btn_right.setVisibility(View.GONE);
        } else {
            btn_right.setText(btnRight);
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (lisRight != null) lisRight.onClick(view);
                }
            });
        }
    }
}
