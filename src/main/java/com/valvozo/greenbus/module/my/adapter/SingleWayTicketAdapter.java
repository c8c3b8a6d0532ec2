/*
 * Lists single-trip tickets from a private MyTicketVo list, which setData replaces with a copy and
 * addData extends. getView inflates mod_single_way_listview_item for new rows and reuses the
 * tagged ViewHolder for recycled ones. It fills the start time, end time and date, and shows the
 * ticket's start time a second time in time_tv. showName writes the boarding and alighting site
 * names and picks an icon for each. The icon shows whether the ticket's site matches the route's
 * first or last site, or is a station along the way.
 */
package com.valvozo.greenbus.module.my.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.MyBaseAdapter;
import com.valvozo.greenbus.module.my.vo.MyTicketVo;

import java.util.ArrayList;
import java.util.List;

public class SingleWayTicketAdapter extends MyBaseAdapter {
    Activity activity ;
    /**
     * Starts empty and is only ever replaced by a non-null copy.
     */
    List<MyTicketVo> list ;
    private LayoutInflater inflater;

    public SingleWayTicketAdapter(Activity activity){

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
        // Every row uses id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // The position must be in range, or ArrayList.get throws.
        MyTicketVo vo = list.get(position);
        if (null == convertView) {
            // Inflating with a null root drops the XML root's layout parameters. inject then binds
            // the holder fields by view id.
            convertView = inflater.inflate(R.layout.mod_single_way_listview_item,null);
            holder = new ViewHolder();
            ViewUtils.inject(holder,convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //始发时间
        holder.startTime_tv.setText((vo.getTicketStartTime()) + "" );
        //到达时间
        holder.endTime_tv.setText((vo.getTicketEndTime() ) + "" );
        //始发站和目的站
        showName(vo,holder);
        //日期
        holder.data_tv.setText((vo.getTicketDate()) + "" );
        //时间
        holder.time_tv.setText((vo.getTicketStartTime() ) + "" );

        return convertView;
    }

    public void setData (List<MyTicketVo> data) {
        if(null != data) {
            // A null argument keeps the current rows. Otherwise the copy becomes the new row list.
            list = new ArrayList<>(data);
        }
    }

    public void addData (List<MyTicketVo> data) {

        // This has no null check, so ArrayList.addAll(null) throws NullPointerException.
        list.addAll(data);

    }
    private class ViewHolder {

        //始发时间
        @ViewInject(R.id.startTime_tv)
        TextView startTime_tv ;
        //结束时间
        @ViewInject(R.id.endTime_tv)
        TextView endTime_tv ;
        //始发
        @ViewInject(R.id.startSiteName_tv)
        TextView startSiteName_tv ;
        //结束
        @ViewInject(R.id.endSiteName_tv)
        TextView endSiteName_tv ;

        //date_flag
        @ViewInject(R.id.date_flag)
        ImageView dateFlag ;
        //time_flag
        @ViewInject(R.id.time_flag)
        ImageView timeFlag ;
        //date_tv
        @ViewInject(R.id.date_tv)
        TextView data_tv ;
        //time_tv
        @ViewInject(R.id.time_tv)
        TextView time_tv ;

    }

    //显示站点名称，并按是否为线路起点/终点设置标识图标
    private void showName(MyTicketVo vo,ViewHolder holder) {
        // Both sides are turned into strings first, so two null sites compare as equal "null" text
        // and get the start icon. For example, a ticket boarding at site A on a route that starts
        // at A gets mod_classes_start, and boarding at site B gets mod_station_pass. The dateFlag
        // image is set in both branches, so a recycled row never keeps an old icon.
        if((vo.getTicketStartSite() + "").equals(vo.getStartSite() + "")) {
            Drawable start_drawable = activity.getResources().getDrawable(R.drawable.mod_classes_start);
            start_drawable.setBounds(0,0,start_drawable.getMinimumWidth(),start_drawable.getMinimumHeight());
            holder.dateFlag.setImageDrawable(start_drawable);
        } else {
            Drawable start_drawable = activity.getResources().getDrawable(R.drawable.mod_station_pass);
            start_drawable.setBounds(0,0,start_drawable.getMinimumWidth(),start_drawable.getMinimumHeight());
            holder.dateFlag.setImageDrawable(start_drawable);
        }
        holder.startSiteName_tv.setText((vo.getTicketStartSite() ) + "" );
        // The same rule applies at the other end. A ticket ending at the route's last site gets
        // mod_station_end in timeFlag, and any other site gets mod_station_pass.
        if((vo.getTicketEndSite() + "").equals(vo.getEndSite() + "")) {
            Drawable start_drawable = activity.getResources().getDrawable(R.drawable.mod_station_end);
            start_drawable.setBounds(0,0,start_drawable.getMinimumWidth(),start_drawable.getMinimumHeight());
            holder.timeFlag.setImageDrawable(start_drawable);
        } else {
            Drawable start_drawable = activity.getResources().getDrawable(R.drawable.mod_station_pass);
            start_drawable.setBounds(0,0,start_drawable.getMinimumWidth(),start_drawable.getMinimumHeight());
            holder.timeFlag.setImageDrawable(start_drawable);
        }
        holder.endSiteName_tv.setText((vo.getTicketEndSite()) + "" );
    }
}
