/*
 * Login dialog that switches between a phone-plus-SMS-code form and a username-plus-password form,
 * with isPwdLogin recording which one is active. The constructor loads the layout, binds views and
 * listeners in initView and initListener, then calls setPwdLogin to show one form and point the
 * left text link at the listener for the other mode. The login listener checks the active form and
 * calls UserAction. For SMS login it first queries registration and may show a ProtocolDialog
 * before smsLogin runs. areaCode is shared by the code-sending, query and SMS-login requests and
 * changes only through the area-code popup.
 */
package com.valvobex.center.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvobex.center.adapter.AreaListAdapter;
import com.valvobex.center.controller.LoginController;
import com.valvobex.center.controller.ThirdLoginController;
import com.valvobex.center.controller.UserAction;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.http.HttpListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainLoginDialog extends BaseDialog {

    private ImageView title_left;

    private TextView tv_acode;
    private TextView tv_vcode;
    private Button btn_login;
    private EditText et_phone;
    private EditText et_vcode;
    private EditText et_name;
    private EditText et_pwd;
    private ImageView iv_clear_phone;
    private ImageView iv_clear_name;
    private ImageView iv_show_pwd;

    private LinearLayout ll_code_login;
    private LinearLayout ll_pwd_login;
    private PopupWindow popupWindow;
    /**
     * True while the password field shows plain text; only show_pwd flips it, and it starts false
     * to match the masked input.
     */
    private boolean showPwd = false;
    /**
     * Decides which form the login listener checks and submits; only setPwdLogin writes it.
     */
    private boolean isPwdLogin = false;
    private TextView tv_left, tv_right;
    private TextView tv_one_key;
    /**
     * Starts at 86 and is replaced by the number picked in the area-code popup; the 11-digit
     * mobile check in send_code applies only while it is 86.
     */
    private int areaCode = 86;

    /**
     * Order matters: the layout must be set before initView can find views, and initView must run
     * before setPwdLogin, which needs ll_code_login and the pwd_login/phone_login listeners that
     * initListener creates.
     */
    public MainLoginDialog(Context context, boolean isBack, boolean pwdLogin) {
        super(context);
        setContentView(ResourceHelper.getIdByName(mContext, "layout", "ssc_main_login"));
        // The title_name text set here is replaced again by setPwdLogin for whichever mode is
        // chosen.
        setView(ResourceHelper.getStringById(mContext, "ssc_register_title"), isBack, false);
        initView(isBack);
        setPwdLogin(pwdLogin);
    }

    private void initView(boolean isBack) {
        ll_code_login = findViewById(ResourceHelper.getIdByName(mContext, "id", "ll_code_login"));
        ll_pwd_login = findViewById(ResourceHelper.getIdByName(mContext, "id", "ll_pwd_login"));

        tv_acode = findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_area_code"));
        tv_vcode = findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_vcode"));
        tv_left = findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_left"));
        tv_right = findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_right"));
        tv_one_key = findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_one_key"));
        // The one-key link is made visible only when a non-empty "aliPhoneAuthKey" preference is
        // stored; otherwise it keeps the visibility from the layout. That visibility also sets the
        // popup height in selectAreaCode.
        if (!TextUtils.isEmpty(SDKUtils.getSP(mContext, "aliPhoneAuthKey", ""))) {
            tv_one_key.setVisibility(View.VISIBLE);
        }
        iv_show_pwd = findViewById(ResourceHelper.getIdByName(mContext, "id", "iv_show_pwd"));
        title_left = findViewById(ResourceHelper.getIdByName(mContext, "id", "title_left"));
        et_phone = findViewById(ResourceHelper.getIdByName(mContext, "id", "et_phone"));
        et_vcode = findViewById(ResourceHelper.getIdByName(mContext, "id", "et_vcode"));
        et_name = findViewById(ResourceHelper.getIdByName(mContext, "id", "et_name"));
        et_pwd = findViewById(ResourceHelper.getIdByName(mContext, "id", "et_pwd"));
        btn_login = findViewById(ResourceHelper.getIdByName(mContext, "id", "btn_login"));
        iv_clear_phone = findViewById(ResourceHelper.getIdByName(mContext, "id", "iv_clear_phone"));
        iv_clear_name = findViewById(ResourceHelper.getIdByName(mContext, "id", "iv_clear_name"));

        // Must come before the setOnClickListener calls below, because the listener fields stay
        // null until initListener assigns them, and a null listener would leave those views doing
        // nothing on tap.
        initListener();
        title_left.setOnClickListener(back);
        iv_clear_phone.setOnClickListener(clear_phone);
        iv_clear_name.setOnClickListener(clear_id);
        tv_vcode.setOnClickListener(send_code);
        iv_show_pwd.setOnClickListener(show_pwd);
        tv_right.setOnClickListener(forget_pwd);
        btn_login.setOnClickListener(login);
    }

    private void initListener() {

        // Closes this dialog and opens AccountsDialog in its place.
        back = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                new AccountsDialog(mContext).show();
            }
        };

        findViewById(ResourceHelper.getIdByName(mContext, "id", "rl_area_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                selectAreaCode();
            }
        });

        // The phone clear icon is shown only while the field holds text, so emptying it by hand or
        // with clear_phone hides the icon again.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(et_phone.getText())) {
                    iv_clear_phone.setVisibility(View.GONE);
                } else {
                    iv_clear_phone.setVisibility(View.VISIBLE);
                }
            }
        });
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(et_name.getText())) {
                    iv_clear_name.setVisibility(View.GONE);
                } else {
                    iv_clear_name.setVisibility(View.VISIBLE);
                }
            }
        });

        clear_id = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_name.setText("");
            }
        };
        clear_phone = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_phone.setText("");
            }
        };
        // For area code 86 the number must be 11 digits starting with 1: "13812345678" passes,
        // while "1381234567" (10 digits) shows ssc_phone_error. Other area codes only need a
        // non-empty value.
        send_code = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pattern pattern = Pattern.compile("^[1][0123456789]\\d{9}$");
                String phone = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    SSToast.showToast(mContext, ResourceHelper.getStringById(mContext, "ssc_hint_phone"), false, true);
                } else if(areaCode == 86 && !pattern.matcher(phone).matches()) {
                    SSToast.showToast(mContext, ResourceHelper.getStringById(mContext, "ssc_phone_error"), false, true);
                } else {
                    // Disabled before the request so repeated taps cannot send again while it is
                    // pending. It is enabled again on failure, or when the countdown ends after
                    // success.
                    tv_vcode.setEnabled(false);
                    UserAction.sendVCode(mContext, 1, areaCode, phone, new HttpListener() {
                        @Override
                        public void onResponse(JSONObject responseObj) {
                            SSToast.showToast(mContext, ResourceHelper.getStringById(mContext, "ssc_send_success"), false, true);
                            // Counts 60000 ms down in 1000 ms steps, and integer division gives
                            // the label, e.g. 42000 ms left shows "42s". The link stays disabled
                            // for the whole minute.
                            new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millis) {
                                    tv_vcode.setText(millis / 1000 + "s");
                                }

                                @Override
                                public void onFinish() {
                                    tv_vcode.setEnabled(true);
                                    tv_vcode.setText(ResourceHelper.getStringById(mContext, "ssc_send_again"));
                                }
                            }.start();
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            SSToast.showToast(mContext, msg, false, true);
                            tv_vcode.setEnabled(true);
                        }
                    });
                }
            }
        };

        // Changing the input type can move the cursor, so setSelection puts it back at the end of
        // the text in both branches.
        show_pwd = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showPwd) {
                    showPwd = false;
                    et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    et_pwd.setSelection(et_pwd.length());
                    iv_show_pwd.setImageResource(ResourceHelper.getIdByName(mContext, "drawable", "ssc_ic_hide_pwd"));
                } else {
                    showPwd = true;
                    et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    et_pwd.setSelection(et_pwd.length());
                    iv_show_pwd.setImageResource(ResourceHelper.getIdByName(mContext, "drawable", "ssc_ic_show_pwd"));
                }
            }
        };

        // Password mode does not trim the password, so spaces count toward its length. Both name
        // and password need at least 6 characters, and an empty name or password shows
        // ssc_uname_null. SMS mode only checks that phone and code are non-empty, with no pattern
        // check.
        login = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                if (isPwdLogin) {
                    String name = et_name.getText().toString().trim();
                    String pwd = et_pwd.getText().toString();
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                        SSToast.showToast(mContext, ResourceHelper.getStringById(mContext, "ssc_uname_null"), false, true);
                        return;
                    }
                    if (name.length() < 6) {
                        SSToast.showToast(mContext, ResourceHelper.getStringById(mContext, "ssc_uname_short"), false, true);
                        return;
                    }
                    if (pwd.length() < 6) {
                        SSToast.showToast(mContext, ResourceHelper.getStringById(mContext, "ssc_pwd_short"), false, true);
                        return;
                    }
                    UserAction.login(mContext, name, pwd, new HttpListener() {
                        @Override
                        public void onResponse(JSONObject result) throws JSONException {
                            dismiss();
                            LoginController.getInstance().loginSuccess((Activity) mContext, result);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            SSToast.showToast(mContext, msg, false, true);
                        }
                    });
                } else {
                    final String phone = et_phone.getText().toString().trim();
                    final String vcode = et_vcode.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        SSToast.showToast(mContext, ResourceHelper.getStringById(mContext, "ssc_hint_phone"), false, true);
                        return;
                    }
                    if (TextUtils.isEmpty(vcode)) {
                        SSToast.showToast(mContext, ResourceHelper.getStringById(mContext, "ssc_hint_num"), false, true);
                        return;
                    }
                    // The code is checked through query first. A result with isRegistered == 0
                    // shows the protocol dialog, and smsLogin runs only if the user agrees; any
                    // other value logs in at once. A missing isRegistered or userProtocol key
                    // makes getInt/getString throw JSONException out of onResponse.
                    UserAction.query(mContext, areaCode, phone, vcode, new HttpListener() {
                        @Override
                        public void onResponse(JSONObject result) throws JSONException {
                            if (result.getInt("isRegistered") == 0) {
                                new ProtocolDialog(mContext, result.getString("userProtocol"), new ProtocolDialog.ReadCallBack() {
                                    @Override
                                    public void agree() {
                                        smsLogin(phone, vcode);
                                    }
                                }).show();
                            } else smsLogin(phone, vcode);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            SSToast.showToast(mContext, msg, false, true);
                        }
                    });
                }
            }
        };

        forget_pwd = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                new ForgetPwdDialog(mContext).show();
            }
        };

        // setPwdLogin attaches pwd_login or phone_login to tv_left, so the same link always
        // switches to the mode not on screen.
        pwd_login = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                setPwdLogin(true);
            }
        };

        phone_login = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                setPwdLogin(false);
            }
        };

        // If initForAliAuth returns false, the dialog stays open with an error toast. Otherwise it
        // is dismissed before one-key login is handed to ThirdLoginController.
        tv_one_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                if (!ThirdLoginController.initForAliAuth((Activity) mContext)) {
                    SSToast.showToast(mContext, ResourceHelper.getStringById(mContext, "ssc_onekey_err"), false, true);
                } else {
                    dismiss();
                    ThirdLoginController.loginByOneKey((Activity) mContext);
                }
            }
        });
    }

    /**
     * The popup is built on first use and kept in popupWindow. Later calls show the same popup
     * again, so the list reflects the "areas" preference as it was when first opened.
     * showAsDropDown with a y offset of minus ll_code_login's measured height lines the popup's
     * top up with the top of the code form instead of its bottom.
     */
    private void selectAreaCode() {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(ll_code_login, 0, -ll_code_login.getMeasuredHeight());
            return;
        }
        final List<String> areas = new ArrayList<>();
        try {
            // The "areas" preference is read as a JSON array of strings; if parsing fails, the
            // list stays empty.
            JSONArray array = new JSONArray(SDKUtils.getSP(mContext, "areas", ""));
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    areas.add(array.getString(i));
                }
            }
        } catch (Exception e) {
        }
        // With no areas, a toast is shown and popupWindow stays null, so the next tap reads the
        // preference again.
        if (areas.size() == 0) {
            SSToast.showToast(mContext, ResourceHelper.getStringById(mContext, "ssc_area_select_tip"), false, true);
            return;
        }
        AreaListAdapter adapter = new AreaListAdapter(mContext, areas);
        ListView listView = new ListView(mContext);
        listView.setDivider(new ColorDrawable(Color.parseColor("#EEEEEE")));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                popupWindow.dismiss();
                // the dial code follows the '+' in each entry
                // Each entry must contain '+' followed by digits. For "China+86" this gives
                // keys[1] = "86", so areaCode becomes 86. An entry with no '+' would throw
                // ArrayIndexOutOfBoundsException.
                String[] keys = areas.get(position).split("\\+");
                areaCode = Integer.parseInt(keys[1]);
                tv_acode.setText("+" + areaCode);
            }
        });
        // Height is 160 dp, or 190 dp when the one-key link is visible; width is 280 dp. dip2px
        // converts both for the screen density.
        int h = 160;
        if (tv_one_key.getVisibility() == View.VISIBLE) {
            h = 190;
        }
        popupWindow = new PopupWindow(listView, SDKUtils.dip2px(mContext, 280), SDKUtils.dip2px(mContext, h));
        // Being focusable and outside-touchable with a background drawable lets a tap outside
        // close the popup; disabling clipping lets it extend past the window edges.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setClippingEnabled(false);
        popupWindow.showAsDropDown(ll_code_login, 0, -ll_code_login.getMeasuredHeight());
    }

    /**
     * Sends the areaCode current at call time with the phone and code, and on success dismisses
     * the dialog and passes the JSON result to LoginController, as password login does.
     */
    private void smsLogin(String phone, String vcode) {
        UserAction.smsLogin(mContext, areaCode, phone, vcode, new HttpListener() {
            @Override
            public void onResponse(JSONObject result) throws JSONException {
                dismiss();
                LoginController.getInstance().loginSuccess((Activity) mContext, result);
            }

            @Override
            public void onFailed(int code, String msg) {
                SSToast.showToast(mContext, msg, false, true);
            }
        });
    }

    /**
     * tv_right appears only in password mode as the forget-password link; its click handler was
     * set once in initView. tv_left always names the other mode and gets the listener that
     * switches to it.
     */
    private void setPwdLogin(boolean isPwdLogin) {
        this.isPwdLogin = isPwdLogin;
        if (isPwdLogin) {
            ((TextView) findViewById(ResourceHelper.getIdByName(mContext, "id", "title_name"))).setText(ResourceHelper.getStringById(mContext, "ssc_login_title"));
            ll_code_login.setVisibility(View.GONE);
            ll_pwd_login.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText(ResourceHelper.getStringById(mContext, "ssc_forget_pwd"));

            tv_left.setText(ResourceHelper.getStringById(mContext, "ssc_login_phone"));
            tv_left.setOnClickListener(phone_login);
        } else {
            ((TextView) findViewById(ResourceHelper.getIdByName(mContext, "id", "title_name"))).setText(ResourceHelper.getStringById(mContext, "ssc_register_title"));
            ll_pwd_login.setVisibility(View.GONE);
            ll_code_login.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.GONE);

            tv_left.setText(ResourceHelper.getStringById(mContext, "ssc_login_pwd"));
            tv_left.setOnClickListener(pwd_login);
        }
    }

    /**
     * All assigned in initListener and null until it runs.
     */
    private View.OnClickListener back,
            clear_id, clear_phone, send_code, show_pwd, login, forget_pwd, pwd_login, phone_login;

}
