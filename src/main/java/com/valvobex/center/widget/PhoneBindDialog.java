/*
 * Shows a form for binding a phone number to the logged-in user, with a phone field and clear
 * icon, an area-code picker, a verification-code field, a send-code label and a bind button. Both
 * buttons go through onClick, which validates the phone first and then either requests a code,
 * starting a 60-second countdown on the label, or submits the bind request. The area-code picker
 * reads a JSON list from shared preferences and keeps its popup in a field for reuse. The chosen
 * area code, the popup and the timer are shared between these paths, and dismiss stops the timer.
 */
package com.valvobex.center.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvobex.center.adapter.AreaListAdapter;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.center.controller.LoginController;
import com.valvobex.center.controller.UserAction;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.http.HttpListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Description：手机绑定
 */
public class PhoneBindDialog extends BaseDialog implements View.OnClickListener {

    private EditText et_phone;
    private EditText et_code;
    private TextView tv_acode;
    private ImageView iv_clear_phone;
    private LinearLayout ll_edit;
    private TextView tv_vcode;
    private PopupWindow popupWindow;
    private CountDownTimer timer;
    /**
     * Area code sent with both requests, and the value that turns on the 11-digit check in
     * onClick; it starts at 86 and changes only when a picker row is tapped.
     */
    private int areaCode = 86;

    public PhoneBindDialog(Context context, DialogInterface.OnDismissListener listener) {
        super(context);
        setContentView(ResourceHelper.getIdByName(mContext,"layout","ssc_phone_bind"));
        setView(ResourceHelper.getStringById(mContext,"ssc_bind_title"),false,false);
        // ll_edit is the anchor the area-code popup is placed over.
        ll_edit = (LinearLayout) findViewById(ResourceHelper.getIdByName(mContext,"id","ll_edit"));
        et_phone = (EditText) findViewById(ResourceHelper.getIdByName(mContext,"id","et_phone"));
        iv_clear_phone = (ImageView) findViewById(ResourceHelper.getIdByName(mContext,"id","iv_clear_phone"));
        et_code = (EditText) findViewById(ResourceHelper.getIdByName(mContext,"id","et_code"));
        tv_acode = (TextView) findViewById(ResourceHelper.getIdByName(mContext,"id","tv_area_code"));
        tv_vcode = (TextView) findViewById(ResourceHelper.getIdByName(mContext,"id","tv_vcode"));
        tv_vcode.setOnClickListener(this);
        findViewById(ResourceHelper.getIdByName(mContext,"id","btn_bind")).setOnClickListener(this);
        findViewById(ResourceHelper.getIdByName(mContext,"id","rl_area_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAreaCode();
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds text; tapping it empties the
                // field, which runs this again and hides the icon.
                if (TextUtils.isEmpty(et_phone.getText()))
                    iv_clear_phone.setVisibility(View.GONE);
                else iv_clear_phone.setVisibility(View.VISIBLE);
            }
        });
        iv_clear_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_phone.setText("");
            }
        });
        // The caller's listener runs on every dismissal, including the one after a successful
        // bind.
        setOnDismissListener(listener);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops a running countdown so its ticks no longer update the label after the dialog
        // closes; timer stays null until a code has been sent.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void selectAreaCode() {
        // The popup is built only on the first call that finds areas; later calls reuse it, so the
        // stored area list is not read again.
        if(popupWindow!=null){
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                // The keyboard is hidden first so it does not cover the dropdown.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // The negative y offset of the anchor's measured height moves the popup up from below
            // ll_edit, so its top lines up with the anchor's top.
            popupWindow.showAsDropDown(ll_edit,0, - ll_edit.getMeasuredHeight());
            return;
        }

        final List<String> areas = new ArrayList<>();
        try{
            // If the stored value is missing or not a JSON array, the exception is swallowed and
            // the list stays empty, which leads to the toast below.
            JSONArray jsonArray = new JSONArray(SDKUtils.getSP(mContext,"areas",""));
            if(jsonArray.length()>0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    areas.add(jsonArray.getString(i));
                }
            }
        }catch (Exception e){

        }
        // Returning here leaves popupWindow null, so the next tap reads the preferences again.
        if(areas.size()==0) {
            SSToast.showToast(mContext, ResourceHelper.getStringById(mContext,"ssc_area_select_tip"),false,true);
            return;
        }
        AreaListAdapter areaListAdapter = new AreaListAdapter(mContext,areas);
        ListView listView = new ListView(mContext);
        listView.setDivider(new ColorDrawable(Color.parseColor("#EEEEEE")));
        listView.setDividerHeight(1);
        listView.setAdapter(areaListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The part after the '+' is parsed as the code, so an entry like "Area+852" gives
                // 852 and the label shows "+852".
                String areaCodes[] = areas.get(position).split("\\+");
                areaCode = Integer.parseInt(areaCodes[1]);
                tv_acode.setText("+"+areaCode);
            }
        });
        // The popup has a fixed size of 280 by 150 dp, converted to pixels.
        popupWindow = new PopupWindow(listView, SDKUtils.dip2px(mContext,280),SDKUtils.dip2px(mContext,150));
        // Being focusable and outside-touchable, with a background set, lets a tap outside the
        // list close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setClippingEnabled(false);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        popupWindow.showAsDropDown(ll_edit,0, - ll_edit.getMeasuredHeight());
    }

    @Override
    public void onClick(View v) {
        // Matches exactly 11 digits beginning with 1: "12345678901" passes and "1234567890" (10
        // digits) fails. It is applied only when the area code is 86.
        Pattern p = Pattern.compile("^[1][0123456789]\\d{9}$");
        final String phoneNumber = et_phone.getText().toString().trim();
        // The phone is validated for both buttons before the branch, so a bind is refused when the
        // phone is empty or malformed even if a code was entered.
        if(TextUtils.isEmpty(phoneNumber)){
            SSToast.showToast(mContext, ResourceHelper.getStringById(mContext,"ssc_hint_phone"),false,true);
            return;
        }
        if(areaCode==86&&!p.matcher(phoneNumber).matches()) {
            SSToast.showToast(mContext, ResourceHelper.getStringById(mContext,"ssc_phone_error"),false,true);
            return;
        }
        if(v.getId()==ResourceHelper.getIdByName(mContext,"id","tv_vcode")){
            // Disabled before the request so repeated taps cannot send again; it is re-enabled on
            // failure or when the countdown finishes.
            tv_vcode.setEnabled(false);
            UserAction.sendVCode(mContext, 2, areaCode, phoneNumber, new HttpListener() {
                @Override
                public void onResponse(JSONObject response) {
                    SSToast.showToast(mContext, ResourceHelper.getStringById(mContext,"ssc_send_success"),false,true);
                    // 60000 ms total with a tick every 1000 ms, so the label counts down from
                    // about "59s"; it is cancelled when the dialog closes.
                    timer = new CountDownTimer(60000,1000){//每秒回调一次onTick方法
                        @Override
                        public void onTick(long millis) {
                            tv_vcode.setText(millis/1000+"s");
                        }

                        @Override
                        public void onFinish() {
                            tv_vcode.setEnabled(true);
                            tv_vcode.setText(ResourceHelper.getStringById(mContext,"ssc_send_again"));
                        }
                    }.start();
                }

                @Override
                public void onFailed(int code, String errMsg) {
                    SSToast.showToast(mContext, errMsg,false,true);
                    tv_vcode.setEnabled(true);
                }
            });
        }
        // Binding also needs a non-empty code; its length and digits are not checked here.
        if(v.getId()==ResourceHelper.getIdByName(mContext,"id","btn_bind")) {
            String vCode = et_code.getText().toString().trim();
            if (TextUtils.isEmpty(vCode)) {
                SSToast.showToast(mContext, ResourceHelper.getStringById(mContext,"ssc_hint_num"), false, true);
                return;
            }
            // The token, area code and phone are read at the moment of the tap, so changing the
            // area code after requesting a code sends the new one.
            UserAction.bind(mContext, LoginController.getInstance().getCurrUser().getToken(), areaCode, phoneNumber, vCode, new HttpListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // Dismissing first also cancels the countdown and runs the caller's dismiss
                    // listener; after that the current user gets the phone and is written to the
                    // database.
                    dismiss();
                    SSToast.showToast(mContext, ResourceHelper.getStringById(mContext,"ssc_bind_success"),false,true);
                    LoginController.getInstance().getCurrUser().setPhone(phoneNumber);
                    DBHelper.getInstance().saveUser(LoginController.getInstance().getCurrUser());
                }

                @Override
                public void onFailed(int code, String errMsg) {
                    // On failure the dialog stays open with its inputs, so the user can retry.
                    SSToast.showToast(mContext, errMsg,false,true);
                }
            });
        }
    }
}
