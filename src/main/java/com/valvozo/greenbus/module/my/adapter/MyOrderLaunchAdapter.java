/*
 * Shows order rows in a list view, using the same row layout and fields as MyOrderApplyAdapter.
 * The rows live in a private MyOrderVo list that setData replaces with a copy and addData appends
 * to. getView builds a row view and a ViewHolder only when it is not given one to recycle. It then
 * writes the start time, start and end sites, passenger count and order time as text. Values are
 * turned into strings by concatenation, so a null field appears as the text "null".
 */
package com.valvozo.greenbus.module.my.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.MyBaseAdapter;
import com.valvozo.greenbus.module.my.vo.MyOrderVo;

import java.util.ArrayList;
import java.util.List;

public class MyOrderLaunchAdapter extends MyBaseAdapter {

    Activity activity ;
    /**
     * Starts as an empty list and is only ever replaced by a non-null copy, so getCount never sees
     * null.
     */
    List<MyOrderVo> list ;
    private LayoutInflater inflater;

    public MyOrderLaunchAdapter(Activity activity){

        this.activity = activity ;
        inflater = LayoutInflater.from(activity);
        list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is 0 for every position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        MyOrderVo vo = list.get(position);
        if (null == convertView) {
            // This branch runs only for new rows. Injecting and tagging here lets a recycled row
            // reuse its holder without looking up its views again.
            convertView = inflater.inflate(R.layout.mod_my_launch_listview_item,null);
            holder = new ViewHolder();
            ViewUtils.inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view must have come from this adapter, because the cast expects the
            // ViewHolder that was set as its tag.
            holder = (ViewHolder) convertView.getTag();
        }

        //始发时间
        holder.startTime_tv.setText((vo.getStartTime()) + "" );
        //始发站
        holder.startSiteName_tv.setText((vo.getStartSite()) + "" );
        //目的
        holder.endSiteName_tv.setText((vo.getEndSite()) + "" );
        //人数
        holder.lauchNums.setText((vo.getNums() ) + "" );
        //创建时间
        holder.lauchTime.setText((vo.getOrderTime()) + "" );
        return convertView;
    }

    public void setData (List<MyOrderVo> data) {
        if(null != data) {
            // A null argument is ignored and the existing rows stay as they are. The copy
            // separates the rows from the caller's list.
            list = new ArrayList<>(data);
        }
    }

    public void addData (List<MyOrderVo> data) {

        // This appends to the current rows. A null argument throws NullPointerException from
        // ArrayList.addAll.
        list.addAll(data);

    }

    private class ViewHolder {
        //始发时间
        @ViewInject(R.id.startTime_tv)
        TextView startTime_tv;
        //始发
        @ViewInject(R.id.startSiteName_tv)
        TextView startSiteName_tv;
        //结束
        @ViewInject(R.id.endSiteName_tv)
        TextView endSiteName_tv;
        //人数
        @ViewInject(R.id.lauchNums)
        TextView lauchNums;
        //创建时间
        @ViewInject(R.id.lauchTime)
        TextView lauchTime;

    }
}
