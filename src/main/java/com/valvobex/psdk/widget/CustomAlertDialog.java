/*
 * Builds a two-button message dialog whose views are made entirely in code. The Builder collects a
 * message, button labels and click listeners. create() makes the dialog, adds a CustomAlertLayout
 * as its content, and wires each shown button to dismiss the dialog and then call its listener. A
 * button whose label was never set is hidden, and the other one is widened to 200 dp and centered.
 * CustomAlertLayout draws a rounded panel with the message above the buttons, the negative one on
 * the left and the positive one on the right.
 */
package com.valvobex.psdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.utils.SDKUtils;

public class CustomAlertDialog extends Dialog {

    /**
     * Removes the title bar, makes the window full screen and gives it a transparent background,
     * so only the rounded panel from CustomAlertLayout is visible.
     */
    public CustomAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setFlags takes the mask as its second argument, so this sets FLAG_FULLSCREEN and clears
        // FLAG_ALT_FOCUSABLE_IM.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Skips the window setup done by the one-argument constructor; create() uses the one-argument
     * constructor.
     */
    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters return this for chaining; values left unset stay null, which create() treats as no
     * message or no button.
     */
    public static class Builder {
        private Context mContext;
        private String msg;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMsg(int msg) {
            // Read as plain text, so a resource text with styling spans gives its characters.
            this.msg = mContext.getString(msg);
            return this;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        /**
         * Like the other int overloads, resolves the resource id at once, so the label is fixed
         * when the setter is called, before create().
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = mContext.getString(positiveButtonText);
            positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = mContext.getString(negativeButtonText);
            negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog and layout from the current values. The click handlers
         * read the listener fields at click time, so a listener set on the Builder after create()
         * still takes effect, while labels and the message do not change.
         */
        public CustomAlertDialog create() {
            final CustomAlertDialog dialog = new CustomAlertDialog(mContext);

            final CustomAlertLayout layout = new CustomAlertLayout(mContext);
            dialog.addContentView(layout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A null or empty message hides the text view.
            layout.setMsg(msg);
            if (null != positiveButtonText) {
                layout.getPositiveBtn().setText(positiveButtonText);
                // dismiss runs before the listener, so the listener receives a dialog that is
                // already dismissed; with a null listener the click only dismisses.
                layout.getPositiveBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (null != positiveButtonClickListener) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                // With no positive label, the positive button is taken out of the layout, and the
                // negative one drops its left alignment, gets a 200 dp width and is centered.
                // Example: calling only setNegativeButton gives one centered 200 dp button.
                layout.getPositiveBtn().setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getNegativeBtn().getLayoutParams();
                lp.width = SDKUtils.dip2px(mContext, 200F);
                lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            if (null != negativeButtonText) {
                layout.getNegativeBtn().setText(negativeButtonText);
                layout.getNegativeBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (null != negativeButtonClickListener) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                // Mirror case for a missing negative label; if neither label was set, both buttons
                // end up GONE and only the message shows.
                layout.getNegativeBtn().setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getPositiveBtn().getLayoutParams();
                lp.width = SDKUtils.dip2px(mContext, 200F);
                lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            return dialog;
        }
        
        /**
         * Non-static inner class of Builder, so it can only be created through a Builder instance,
         * as create() does.
         */
        public class CustomAlertLayout extends RelativeLayout {
            /**
             * Id 1001 is given to the message view so the buttons can be placed below it with
             * BELOW rules.
             */
            public static final int ID_MSG = 0x000001 + 1000;
            private Context mContext;
            private RelativeLayout mLayout;
            private TextView msgTv;
            private Button negativeBtn;
            private Button positiveBtn;

            public CustomAlertLayout(Context context) {
                super(context);
                mContext = context;
                initLayout();
                initMsgTv();
                initButtons();
            }

            /**
             * Inner panel 326 dp wide, as tall as its content, with a #F9FAFC background and 5 dp
             * rounded corners; the outer layout only wraps it.
             */
            private void initLayout() {
                mLayout = new RelativeLayout(mContext);
                mLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                        SDKUtils.dip2px(mContext, 326F), RelativeLayout.LayoutParams.WRAP_CONTENT));
                mLayout.setBackground(SDKUtils.cornerDrawable(Color.parseColor("#F9FAFC"),
                        SDKUtils.dip2px(mContext, 5F)));
                addView(mLayout);
            }

            private void initMsgTv() {
                msgTv = new TextView(mContext);
                // The message has a fixed 60 dp height, with 24 dp side margins and 26 dp above
                // and below, so the view does not grow with longer text.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        SDKUtils.dip2px(mContext, 60F));
                lp.leftMargin = lp.rightMargin = SDKUtils.dip2px(mContext, 24F);
                lp.topMargin = lp.bottomMargin = SDKUtils.dip2px(mContext, 26F);
                msgTv.setLayoutParams(lp);
                msgTv.setTextColor(Color.parseColor("#282828"));
                msgTv.setTextSize(13F);
                msgTv.setId(ID_MSG);
                msgTv.setGravity(Gravity.CENTER);
                mLayout.addView(msgTv);
            }

            private void initButtons() {
                negativeBtn = new Button(mContext);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        SDKUtils.dip2px(mContext, 36F));
                // Both buttons sit below the message and share 24 dp side margins and a 26 dp
                // bottom margin; the negative one anchors to the left edge and the positive one to
                // the right, which create() undoes when only one is shown.
                lp.addRule(RelativeLayout.BELOW, ID_MSG);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.leftMargin = lp.rightMargin = SDKUtils.dip2px(mContext, 24F);
                lp.bottomMargin = SDKUtils.dip2px(mContext, 26F);
                negativeBtn.setLayoutParams(lp);
                // Background built by SDKUtils.btnSelector from the two given colours and a 2 dp
                // radius; the positive button below uses the same call with its own colours and
                // white text.
                negativeBtn.setBackground(SDKUtils.btnSelector(Color.parseColor("#F9FAFC"),
                        Color.parseColor("#DCDCDD"), SDKUtils.dip2px(mContext, 2F)));
                // Dark text, as the message has, on the light #F9FAFC background.
                negativeBtn.setTextColor(Color.parseColor("#282828"));
                negativeBtn.setTextSize(14F);
                mLayout.addView(negativeBtn);

                positiveBtn = new Button(mContext);
                lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        SDKUtils.dip2px(mContext, 36F));
                lp.addRule(RelativeLayout.BELOW, ID_MSG);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.leftMargin = lp.rightMargin = SDKUtils.dip2px(mContext, 24F);
                lp.bottomMargin = SDKUtils.dip2px(mContext, 26F);
                positiveBtn.setLayoutParams(lp);
                positiveBtn.setBackground(SDKUtils.btnSelector(Color.parseColor("#FAC239"),
                        Color.parseColor("#F3AD00"), SDKUtils.dip2px(mContext, 2F)));
                positiveBtn.setTextColor(Color.WHITE);
                positiveBtn.setTextSize(14F);
                mLayout.addView(positiveBtn);
            }

            /**
             * Hiding with GONE means an empty message takes no space in the panel.
             */
            public void setMsg(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    msgTv.setText(msg);
                } else {
                    msgTv.setVisibility(GONE);
                }
            }

            /**
             * Exposed so create() can set the text, click listener and layout params after
             * construction.
             */
            public Button getNegativeBtn() {
                return negativeBtn;
            }

            public Button getPositiveBtn() {
                return positiveBtn;
            }
        }
    }
}
