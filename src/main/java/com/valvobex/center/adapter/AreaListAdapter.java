/*
 * Adapter for a list of area entries, each a single string of name and dialing code joined by '+'.
 * Row views are inflated once and reused, with their text views cached in a ViewHolder stored as
 * the view's tag.
 */
package com.valvobex.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvobex.utils.ResourceHelper;

import java.util.List;

public class AreaListAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> areaList;


    /**
     * The list is kept by reference, so changes to it show up after notifyDataSetChanged.
     */
    public AreaListAdapter(Context context, List<String> dataList) {
        mContext = context;
        areaList = dataList;
    }

    @Override
    public int getCount() {
        return areaList.size();
    }

    @Override
    public String getItem(int i) {
        return areaList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(ResourceHelper.getIdByName(mContext, "layout", "ssc_item_area"), null);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(ResourceHelper.getIdByName(mContext, "id", "item_area_name"));
            holder.tvCode = (TextView) view.findViewById(ResourceHelper.getIdByName(mContext, "id", "item_area_code"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The '+' is escaped because split takes a regex; "China+86" splits into ["China", "86"]
        // and is shown as "China" and "+86". Each entry must contain a '+', otherwise split[1]
        // throws ArrayIndexOutOfBoundsException.
        String[] split = areaList.get(i).split("\\+");
        holder.tvName.setText(split[0]);
        holder.tvCode.setText("+" + split[1]);
        return view;
    }


    class ViewHolder {
        TextView tvName;
        TextView tvCode;
    }
}
