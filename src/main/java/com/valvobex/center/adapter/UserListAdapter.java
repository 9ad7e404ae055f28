/*
 * Adapter for saved user accounts. Each row shows the phone number with a phone icon, or the user
 * name with a user icon when the phone is empty, plus the last-login text from
 * SDKUtils.getLastTime. Delete icons appear only in editing mode, which setEditing toggles and
 * redraws. Taps on the row or on its delete icon are forwarded by position to the clickListener
 * set through setClickListener, and both are ignored while no listener is set.
 */
package com.valvobex.center.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.center.bean.UserBean;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.SDKUtils;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserBean> userBeanList;
    /**
     * Starts false, so delete icons stay hidden until setEditing(true).
     */
    private boolean isEditing = false;
    private clickListener listener;


    public UserListAdapter(Context context, List<UserBean> userBeanList) {
        this.mContext = context;
        this.userBeanList = userBeanList;
    }

    @Override
    public int getCount() {
        return userBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return userBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        UserHolder holder;
        // A recycled view already carries its UserHolder in the tag, so the findViewById lookups
        // run only when a new row is inflated.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(ResourceHelper.getIdByName(mContext, "layout", "ssc_item_user"), null);
            holder = new UserHolder();
            holder.listItem = (RelativeLayout) view.findViewById(ResourceHelper.getIdByName(mContext, "id", "ssc_rl_item"));
            holder.userIcon = (ImageView) view.findViewById(ResourceHelper.getIdByName(mContext, "id", "ssc_iv_user_icon"));
            holder.userName = (TextView) view.findViewById(ResourceHelper.getIdByName(mContext, "id", "ssc_tv_phone_num"));
            holder.lastTime = (TextView) view.findViewById(ResourceHelper.getIdByName(mContext, "id", "ssc_tv_login_time"));
            holder.delUser = (ImageView) view.findViewById(ResourceHelper.getIdByName(mContext, "id", "ssc_iv_del_user"));
            view.setTag(holder);
        } else {
            holder = (UserHolder) view.getTag();
        }

        UserBean bean = userBeanList.get(position);

        //set userIcon and userName
        if (!TextUtils.isEmpty(bean.getPhone())) {
            holder.userIcon.setBackground(mContext.getResources().getDrawable(ResourceHelper.getIdByName(mContext, "drawable", "ssc_ic_phone")));
            holder.userName.setText(bean.getPhone());
        } else {
            holder.userIcon.setBackground(mContext.getResources().getDrawable(ResourceHelper.getIdByName(mContext, "drawable", "ssc_ic_user")));
            holder.userName.setText(bean.getUName());
        }

        holder.lastTime.setText(SDKUtils.getLastTime(bean.getLastLoginTime()));

        // Visibility is set on every bind in both branches, because a recycled row may still show
        // the state it had for another position.
        if (isEditing) {
            holder.delUser.setVisibility(View.VISIBLE);
        } else {
            holder.delUser.setVisibility(View.GONE);
        }
        // Both click listeners are replaced on each bind so that a recycled row reports its
        // current position, not the one it was first created for.
        holder.delUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after the rows were drawn still
                // receives clicks.
                if (listener != null) {
                    listener.del(position);
                }
            }
        });
        holder.listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.click(position);
                }
            }
        });
        return view;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which shows or hides all delete icons at
     * once.
     */
    public void setEditing(boolean editing) {
        isEditing = editing;
        notifyDataSetChanged();
    }

    public void setClickListener(clickListener clickListener) {
        this.listener = clickListener;
    }

    class UserHolder {
        RelativeLayout listItem;
        ImageView userIcon;
        TextView userName;
        TextView lastTime;
        ImageView delUser;
    }

    /**
     * Both methods receive the adapter position, which is also the index into the list passed to
     * the constructor.
     */
    public interface clickListener {
        public void del(int position);

        public void click(int position);
    }
}
