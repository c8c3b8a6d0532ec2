/*
 * Lists the stops of a bus line and draws each row's marker icon and dashed connectors. setData
 * replaces the stop list and addData appends to it, and both then call UpdateSites, which turns
 * the chosen start and end stop ids into row indexes. getView reads those indexes to pick each
 * icon, so the indexes must be refreshed whenever the list changes.
 */
package com.valvozo.greenbus.module.buyticket.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.MyBaseAdapter;
import com.valvozo.greenbus.module.my.vo.LinetimeSiteVO;

import java.util.ArrayList;
import java.util.List;

public class BusSiteAdapter extends MyBaseAdapter{
	
	Activity activity;
	private LayoutInflater inflater;
	List<LinetimeSiteVO> list;
	
	
	public BusSiteAdapter(Activity activity) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.list = new ArrayList<LinetimeSiteVO>();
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		LinetimeSiteVO vo = list.get(position);
		if(convertView==null){
			convertView=inflater.inflate( R.layout.mod_classes_listview_item, null);
			holder=new ViewHolder();
			ViewUtils.inject(holder,convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}

		// 设置选择默认首末
		if (position == startSiteIndex) {
			holder.iv_icon.setImageResource(R.drawable.mod_list_station_up);// 起点站
		} else if (position == endSiteIndex) {
			holder.iv_icon.setImageResource(R.drawable.mod_list_station_down);// 终点站
		} else if (position == 0) {
			holder.iv_icon.setImageResource( startSiteIndex != 0 ? R.drawable.mod_list_station_start: R.drawable.mod_list_station_up);
		} else if (position == list.size() - 1) {
			holder.iv_icon.setImageResource( endSiteIndex == list.size() - 1 ? R.drawable.mod_list_station_down: R.drawable.mod_list_station_end);
		} else if(vo.getType()==1){
			holder.iv_icon.setImageResource( R.drawable.mod_list_station_above);//点起点
		}else{
			holder.iv_icon.setImageResource( R.drawable.mod_list_station_below);//点终点
		}
		
		
		// The first row hides its upper dash and the last row its lower one, so the line runs only
		// between stops.
		if(position==0){
            holder.dashed_top_iv.setVisibility(View.INVISIBLE);
            holder.dashed_bottom_iv.setVisibility(View.VISIBLE);
        }else if(position==list.size()-1){
            holder.dashed_top_iv.setVisibility(View.VISIBLE);
            holder.dashed_bottom_iv.setVisibility(View.INVISIBLE);
        }else{
            holder.dashed_top_iv.setVisibility(View.VISIBLE);
            holder.dashed_bottom_iv.setVisibility(View.VISIBLE);
        }
		
		
		holder.name_tv.setText(""+vo.getName());// 站点
		return convertView;
	}

	private class ViewHolder{
		@ViewInject(R.id.dashed_top_iv)
		ImageView dashed_top_iv;
		@ViewInject(R.id.dashed_bottom_iv)
		ImageView dashed_bottom_iv;
		
		@ViewInject(R.id.iv_icon)
		ImageView iv_icon;
 
		@ViewInject(R.id.name_tv)
		TextView name_tv;
		
		@ViewInject(R.id.time_tv)
		TextView time_tv;
		
	}
	public int startSiteIndex;
    public int endSiteIndex;
	/**
	 * Ids of 0 for both clear the selection to -1, so no row matches the first two icon branches.
	 * Otherwise, for example, five stops with the start id on row 2 of type 1 and the end id on
	 * row 4 give 2 and 4. A start row not of type 1 falls back to row 0, an end row of type 1
	 * falls back to the last row, and ids found nowhere take those same defaults. When both ids
	 * are equal and non-zero, only the start branch matches, so the end becomes the last row.
	 */
	public void UpdateSites(long startSite ,long endSite){
		if(startSite==endSite&&endSite==0){
			startSiteIndex=-1;
            endSiteIndex=-1;
		}else{
			startSiteIndex=-1;
            endSiteIndex=-1;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId() == startSite ) {
					startSiteIndex=i;;
					if(list.get(startSiteIndex).getType()!=1) startSiteIndex=0;//若不是起点站，选默认首站
				} else if (list.get(i).getId() == endSite) {
					endSiteIndex=i;
					if(list.get(endSiteIndex).getType()==1) endSiteIndex=list.size()-1;//若不是终点站，选默认末站
				}
			}
			if(startSiteIndex==-1) startSiteIndex=0;//若没有选择起点站
			if(endSiteIndex==-1) endSiteIndex=list.size()-1;//若没有选择终点站
		}
		
	}

	/**
	 * 设置时刻表站点
	 * **/
	public void setData(List<LinetimeSiteVO> list,long start,long end) {
		// A null list is ignored, keeping the old list and indexes.
		if (list != null) {
			this.list = list;
			UpdateSites(start, end);
		}	
	}

	public void addData(List<LinetimeSiteVO> list,long start,long end) {
			// Appends into the held list, which after setData is the caller's own list object.
			this.list.addAll(list);
			UpdateSites(start, end);
	}
}
