/*
 * Collects a real name and an 18-character ID number, checks both locally, asks for confirmation
 * in a second dialog and then submits them for identity verification. On success it stores the
 * returned age on the current user, resets the user's logged-in time, saves the user and passes
 * the anti-addiction settings from the response to LoginController. Back presses do not close the
 * dialog; the code here closes it from its two title buttons and after a successful submission.
 * Each dismissal reports SUCCESS or FAIL to the SDK listener according to isSuccess.
 */
package com.valvobex.center.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valvobex.center.SDKListener;
import com.valvobex.center.SSCenter;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.center.controller.LoginController;
import com.valvobex.center.controller.UserAction;
import com.valvobex.utils.IdcardNoValidateUtil;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.http.HttpListener;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Description：实名认证
 */
public class RealNameDialog extends BaseDialog{
    /**
     * Set only after the server accepts the verification; the dismiss listener reports SUCCESS when
     * it is true and FAIL otherwise.
     */
    private boolean isSuccess = false;

    public RealNameDialog(Context context, final View.OnClickListener closeListener) {
        super(context);
        setContentView(ResourceHelper.getIdByName(mContext,"layout","ssc_id_verify"));
        // The two setView flags depend on whether a close listener was supplied: (true, false)
        // without one, (false, true) with one.
        if(closeListener==null){
            setView(ResourceHelper.getStringById(mContext,"ssc_real_name_title"),true,false);
        }else {
            setView(ResourceHelper.getStringById(mContext,"ssc_real_name_title"),false,true);
        }

        setCancelable(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, so closing through either title button reports FAIL
                // unless verification has already succeeded.
                if(isSuccess)
                    SSCenter.getInstance().getListener().onRealName(SDKListener.SUCCESS);
                else
                    SSCenter.getInstance().getListener().onRealName(SDKListener.FAIL);
            }
        });

        final EditText et_id = (EditText) findViewById(ResourceHelper.getIdByName(mContext,"id","ssc_et_id_num"));
        final EditText et_name = (EditText) findViewById(ResourceHelper.getIdByName(mContext,"id","ssc_et_name"));
        findViewById(ResourceHelper.getIdByName(mContext,"id","title_left")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before logout reports FAIL to the SDK listener first, and then the
                // user is logged out.
                dismiss();
                SSCenter.getInstance().logout();
            }
        });
        findViewById(ResourceHelper.getIdByName(mContext,"id","title_right")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // closeListener receives the title button view after the dialog has closed.
                closeListener.onClick(v);
            }
        });
        findViewById(ResourceHelper.getIdByName(mContext,"id","ssc_btn_id_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = et_name.getText().toString().trim();
                final String id_num = et_id.getText().toString().trim();
                // Accepts only characters from the listed set. Because {0,} also matches an empty
                // string, the isEmpty check is what rejects a blank name.
                Pattern p = Pattern.compile("^[\u4e00-\u9fa5.\u00b7\u36c3\u4dae]{0,}$");
                if(TextUtils.isEmpty(name)||!p.matcher(name).matches()){
                    SSToast.showToast(mContext, ResourceHelper.getStringById(mContext,"ssc_real_name_hint"), false, true);
                    return;
                }
                // The name is checked before the ID, so when both are wrong only the name hint
                // appears.
                if(TextUtils.isEmpty(id_num)||!IdcardNoValidateUtil.is18ByteIdCardComplex(id_num)){
                    SSToast.showToast(mContext, ResourceHelper.getStringById(mContext,"ssc_id_card_hint"), false, true);
                    return;
                }
                // Nothing is sent until the user confirms in this second dialog; its cancel button
                // has no listener.
                new NormalDialog(mContext, ResourceHelper.getStringById(mContext,"ssc_real_name_remain"), ResourceHelper.getStringById(mContext,"ssc_cancel"), null, ResourceHelper.getStringById(mContext,"ssc_positive"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserAction.idVerify(mContext, LoginController.getInstance().getCurrUser().getToken(), name, id_num, new HttpListener() {
                                    @Override
                                    public void onResponse(JSONObject response) throws JSONException {
                                        SSToast.showToast(mContext, ResourceHelper.getStringById(mContext,"ssc_real_name_success"), false, true);
                                        // isSuccess is set before dismiss so that the dismiss
                                        // listener reports SUCCESS.
                                        isSuccess = true;
                                        dismiss();
                                        // getInt throws if "age" is missing. That ends this
                                        // handler after the dialog has already closed and before
                                        // the user is saved.
                                        LoginController.getInstance().getCurrUser().setAge(response.getInt("age"));
                                        // The logged-in time is reset to 0, then written both by
                                        // saveUser and by updateLoginedTime.
                                        LoginController.getInstance().getCurrUser().setLoginedTime(0);
                                        DBHelper.getInstance().saveUser(LoginController.getInstance().getCurrUser());
                                        DBHelper.getInstance().updateLoginedTime(LoginController.getInstance().getCurrUser());
                                        JSONObject object = new JSONObject();
                                        // optInt gives 0 for a missing field, so both values
                                        // default to 0 in the object passed on.
                                        object.put("antiAddicationMode",response.optInt("antiAddicationMode"));
                                        object.put("isHoliday",response.optInt("isHoliday"));
                                        // The cast requires the dialog's context to be an
                                        // Activity.
                                        LoginController.getInstance().doAntiAddiction((Activity)mContext,object);
                                    }

                                    @Override
                                    public void onFailed(int code, String errMsg) {
                                        SSToast.showToast(mContext, errMsg, false, true);
                                    }
                                });
                            }
                        }).show();
            }
        });

    }
}
