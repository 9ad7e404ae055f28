/*
 * Shows a saved-account picker. Stored users are loaded from DBHelper, the first one is shown as
 * current, and the login button posts that user's token through UserAction.token, then dismisses
 * and hands the response to LoginController. The dialog has two panels, a login panel and a user
 * list, swapped by setListShown. The list also has an edit mode, toggled by setEdit, in which rows
 * can be deleted but not picked. The click handlers share tempUser, showList and isEditing, and
 * other buttons close this dialog and open MainLoginDialog.
 */
package com.valvobex.center.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvobex.center.adapter.UserListAdapter;
import com.valvobex.center.bean.UserBean;
import com.valvobex.center.controller.DBHelper;
import com.valvobex.center.controller.LoginController;
import com.valvobex.center.controller.UserAction;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKUtils;
import com.valvobex.utils.http.HttpListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Only one of ll_login and ll_list is visible at a time. ll_edit is swapped with tv_done by
     * setEdit.
     */
    private LinearLayout ll_login;
    private LinearLayout ll_list;
    private LinearLayout ll_edit;

    private TextView tv_uname;
    private ImageView user_icon;
    private TextView tv_time;

    private TextView tv_done;


    /**
     * Whether ll_list is shown in place of ll_login. Only setListShown changes it.
     */
    private boolean showList = false;

    /**
     * While true, tapping a row does not select it. Change it only through setEdit so the adapter
     * stays in step.
     */
    private boolean isEditing = false;

    private ListView lv_users;

    private UserListAdapter adapter ;

    /**
     * The account the login button will use. It is replaced when a row is picked, or when the
     * shown account is deleted.
     */
    private UserBean tempUser;



    /**
     * setContentView must come before setView and initView, because both look up views in that
     * layout. setListShown(false) starts the dialog on the login panel.
     */
    public AccountsDialog(Context context) {
        super(context);
        setContentView(ResourceHelper.getIdByName(mContext, "layout", "ssc_account_list"));
        setView(ResourceHelper.getStringById(mContext, "ssc_login_title"), false, false);
        initView();
        setListShown(false);
    }

    private void initView(){
        ll_login = findViewById(ResourceHelper.getIdByName(mContext, "id", "ll_login"));
        ll_list = findViewById(ResourceHelper.getIdByName(mContext, "id", "ll_list"));
        ll_edit = findViewById(ResourceHelper.getIdByName(mContext, "id", "ll_edit"));
        lv_users = findViewById(ResourceHelper.getIdByName(mContext, "id", "lv_users"));
        user_icon = findViewById(ResourceHelper.getIdByName(mContext, "id", "iv_user_icon"));
        tv_uname = findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_uname"));
        tv_time = findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_time"));
        tv_done = findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_done"));

        findViewById(ResourceHelper.getIdByName(mContext, "id", "btn_login")).setOnClickListener(this);
        findViewById(ResourceHelper.getIdByName(mContext, "id", "rl_show_list")).setOnClickListener(this);
        findViewById(ResourceHelper.getIdByName(mContext, "id", "tv_other_user")).setOnClickListener(this);
        findViewById(ResourceHelper.getIdByName(mContext, "id", "ll_add_user")).setOnClickListener(this);
        findViewById(ResourceHelper.getIdByName(mContext, "id", "ll_del_user")).setOnClickListener(this);
        tv_done.setOnClickListener(this);
        initData();
        // initData creates the adapter first, because setEdit calls adapter.setEditing.
        setEdit(isEditing);
    }

    @Override
    public void onClick(View view) {
         // The same row toggles the list open or closed, depending on showList.
         if(view.getId()==ResourceHelper.getIdByName(mContext, "id", "rl_show_list")){
             if(showList){
                 setListShown(false);
             }else{
                 setListShown(true);
             }
         }
         if(view.getId()==ResourceHelper.getIdByName(mContext, "id", "btn_login")){
            // Logs in with the token of whichever account is currently shown. On success mContext
            // is cast to Activity, so this dialog must be created with an Activity context.
            UserAction.token(mContext, tempUser.getToken(), new HttpListener() {
                @Override
                public void onResponse(JSONObject jo) throws JSONException {
                    // Dismisses first, then passes the raw response to LoginController.
                    AccountsDialog.this.dismiss();
                    LoginController.getInstance().loginSuccess((Activity) mContext,jo);
                }

                @Override
                public void onFailed(int code, String msg) {
                    SSToast.showToast(mContext,msg,false,true);
                }
            });
         }

        // Both this branch and the next close this dialog and open MainLoginDialog. They differ
        // only in the first boolean passed.
        if(view.getId()==ResourceHelper.getIdByName(mContext, "id", "tv_other_user")){
            dismiss();
            new MainLoginDialog(mContext,true,false).show();
        }

        if(view.getId()==ResourceHelper.getIdByName(mContext, "id", "ll_add_user")){
            dismiss();
            new MainLoginDialog(mContext,false,false).show();
        }

        // ll_del_user enters edit mode and tv_done leaves it. setEdit also swaps which of the two
        // is visible.
        if(view.getId()==ResourceHelper.getIdByName(mContext, "id", "ll_del_user")){
            setEdit(true);
        }

        if(view.getId()==ResourceHelper.getIdByName(mContext, "id", "tv_done")){
            setEdit(false);
        }
    }

    private void  initData(){
        // The same users list is given to the adapter and captured by both listeners. Removing an
        // entry in del therefore changes what the adapter shows once notifyDataSetChanged runs.
        List<UserBean> users = DBHelper.getInstance().getAllUsers();
        tempUser = users.get(0);
        setNowUser();
        adapter = new UserListAdapter(mContext,users);
        lv_users.setAdapter(adapter);
        adapter.setClickListener(new UserListAdapter.clickListener() {
            @Override
            public void click(int position) {
                // Row taps are ignored in edit mode. Otherwise the tapped account becomes current
                // and the view returns to the login panel.
                if(!isEditing){
                    tempUser = users.get(position);
                    setNowUser();
                    setListShown(false);
                }
            }

            @Override
            public void del(int position) {
                new NormalDialog(mContext,ResourceHelper.getStringById(mContext, "ssc_del_user_tips"),
                        ResourceHelper.getStringById(mContext, "ssc_cancel"), null,
                        ResourceHelper.getStringById(mContext, "ssc_positive"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bean is read before removal so it can be compared with tempUser
                        // afterwards.
                        UserBean userBean = users.get(position);
                        // The account is removed from storage first, then from the in-memory list.
                        DBHelper.getInstance().deleteUser(userBean);
                        users.remove(position);
                        // Three outcomes by remaining count. With 0, the dialog closes, a toast is
                        // shown and MainLoginDialog opens. With 1, the list is shrunk to wrap its
                        // row. Otherwise it is only refreshed. For example, deleting one of three
                        // leaves 2, which takes the last branch.
                        if(users.size()==0){
                            AccountsDialog.this.dismiss();
                            SSToast.showToast(mContext,ResourceHelper.getStringById(mContext, "ssc_del_users_tip"),false,true);
                            new MainLoginDialog(mContext,false,false).show();
                        }else if(users.size()==1){
                            ViewGroup.LayoutParams params = lv_users.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            lv_users.setLayoutParams(params);
                            adapter.notifyDataSetChanged();
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                        // When entries remain and the deleted account was the current one, the
                        // first remaining account becomes current. For example, with list [uid 7,
                        // uid 9] and 7 current, deleting index 0 leaves [9], so 9 is shown.
                        if(users.size()>0){
                            if(userBean.getUId()==tempUser.getUId()){
                                tempUser = users.get(0);
                                setNowUser();
                            }
                        }

                    }
                }).show();
            }
        });
        // With a single account, the list wraps its one row instead of keeping the height from the
        // layout.
        if(users.size()==1){
            ViewGroup.LayoutParams params = lv_users.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lv_users.setLayoutParams(params);
        }
    }


    private void setNowUser(){
        // An account with a phone shows the phone icon and number. Otherwise it shows the user
        // icon and uname. The last-login line is formatted by SDKUtils.getLastTime in both cases.
        if(!TextUtils.isEmpty(tempUser.getPhone())){
            user_icon.setBackground(mContext.getResources().getDrawable(ResourceHelper.getIdByName(mContext, "drawable", "ssc_ic_phone")));
            tv_uname.setText(tempUser.getPhone());
        }else{
            user_icon.setBackground(mContext.getResources().getDrawable(ResourceHelper.getIdByName(mContext, "drawable", "ssc_ic_user")));
            tv_uname.setText(tempUser.getUName());
        }
        tv_time.setText(SDKUtils.getLastTime(tempUser.getLastLoginTime()));
    }


    private void setListShown(boolean isShow){
        // The flag is recorded before the panels change, so the rl_show_list toggle and
        // onTouchEvent read the current state.
        this.showList = isShow;
        if(isShow){
            ll_login.setVisibility(View.GONE);
            ll_list.setVisibility(View.VISIBLE);
        }else{
            ll_login.setVisibility(View.VISIBLE);
            ll_list.setVisibility(View.GONE);
        }
    }

    private void setEdit(boolean editing){
        this.isEditing = editing;
        // The adapter is told first, so rows switch their editing look together with the ll_edit
        // and tv_done swap.
        adapter.setEditing(editing);
        if(editing){
            ll_edit.setVisibility(View.GONE);
            tv_done.setVisibility(View.VISIBLE);
        }else{
            ll_edit.setVisibility(View.VISIBLE);
            tv_done.setVisibility(View.GONE);
        }
    }

    // 判断某个坐标点是不是在某个View里面
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        // Compares screen coordinates using measured size, with edges inclusive. For example, a
        // view at (100,200) measuring 300x400 accepts x from 100 to 400 and y from 200 to 600.
        int[] leftTop = {0, 0};
        view.getLocationOnScreen(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + view.getMeasuredHeight();
        int right = left + view.getMeasuredWidth();
        return y >= top && y <= bottom && x >= left
                && x <= right;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取当前按下的坐标点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // Touches inside ll_list pass through unchanged, and any other touch closes the list panel
        // first. Raw coordinates are used because the view's position is taken on screen.
        if (isTouchPointInView(ll_list, x, y)) {
            return super.onTouchEvent(event);
        }
        setListShown(false);
        return super.onTouchEvent(event);
    }
}
