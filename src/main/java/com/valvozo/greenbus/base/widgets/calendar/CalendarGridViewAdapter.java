/*
 * Feeds month-view day cells to a grid: each cell shows its day number and, when the day has a
 * positive linetime id, a remaining-count label, with colours picked by availability and by
 * whether the day is in the selected list. MyCalendar supplies the cell list through setDayList
 * and the selection through setSelected, then calls notifyDataSetChanged; the adapter keeps only
 * the references it is given and reads them during getView. Selection is matched by comparing
 * getYYYYMMDD strings, not object identity.
 */
package com.valvozo.greenbus.base.widgets.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvozo.greenbus.R;

import java.util.ArrayList;
import java.util.List;

public class CalendarGridViewAdapter extends BaseAdapter {
	Context context;
	List<CalendarVo> gvList;//每个gridView的list
	/**
	 * Starts empty so getView can run its selection scan before any setSelected call.
	 */
	List<CalendarVo>list_select=new ArrayList<CalendarVo>();
	
	public CalendarGridViewAdapter(Context context) {
		super();
		this.context = context;
		gvList = new ArrayList<CalendarVo>();
	}

	@Override
	public int getCount() {
		return gvList.size();
	}

	@Override
	public CalendarVo getItem(int position) {
		return gvList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		
		
			// Recycled cells carry their holder in the view tag, so findViewById runs only when a
			// cell is first inflated.
			MyCalendar.GrideViewHolder holder = null;
			if (view == null) {
				holder = new MyCalendar.GrideViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.public_calendar_gridview_item, null);
				holder.tv = (TextView) view.findViewById(R.id.tv_calendar);
				holder.tvDay = (TextView) view.findViewById(R.id.tv_calendar_day);
				view.setTag(holder);
			} else {
				holder = (MyCalendar.GrideViewHolder) view.getTag();
			}
			CalendarVo vo = gvList.get(position);
			
			holder.tvDay.setText(vo.getDate2());
			// Clears the count label first because a recycled cell may still show the previous
			// day's count.
			holder.tv.setText("");
			// Cells whose date2 is blank skip all styling below.
			if(!vo.getDate2().toString().trim().equals("")) {
				
				boolean isSelect=false;
				// Linear scan of the selection for each drawn cell, so the cost grows with the
				// number of selected days times the number of visible cells.
				for(int i=0;i<list_select.size();i++){
					if(list_select.get(i).getYYYYMMDD().equals(vo.getYYYYMMDD())){
						isSelect=true;
						break;
					}
				}
				if(isSelect){
					if(vo.getLinetimeId()>0){
						view.setBackgroundColor(context.getResources().getColor(R.color.mod_home_tab_text_press));
						holder.tvDay.setTextColor(Color.WHITE);
						holder.tvDay.setText(vo.getDate2());
						holder.tv.setTextColor(Color.WHITE);
						holder.tv.setText("余"+vo.getNums());
					}else{
						view.setBackgroundColor(Color.WHITE);
						holder.tvDay.setTextColor(Color.parseColor("#999999"));
						holder.tvDay.setText(vo.getDate2());
					}
					// Returning here keeps the availability styling below from overwriting a
					// selected cell's look.
					return view;
				}
				view.setBackgroundColor(Color.WHITE);
				holder.tvDay.setTextColor(context.getResources().getColor(R.color.mod_home_tab_text_press));
				holder.tvDay.setText(vo.getDate2());
				// nums above 0 shows the count, 0 shows sold out, and -1 only greys the text;
				// other values leave tv empty.
				if (vo.getLinetimeId() > 0) {
					if (vo.getNums() > 0) {
						holder.tv.setTextColor(context.getResources().getColor(R.color.mod_home_tab_text_press));
						holder.tv.setText("余" + vo.getNums());
						holder.tvDay.setTextColor(context.getResources().getColor(R.color.mod_home_tab_text_press));
					} else if (vo.getNums() == 0) {
						holder.tv.setTextColor(context.getResources().getColor(R.color.common_gray));
						holder.tv.setText("售完");
						holder.tvDay.setTextColor(Color.parseColor("#999999"));
					} else if (vo.getNums() == -1) {
						holder.tv.setTextColor(context.getResources().getColor(R.color.common_gray));
						holder.tvDay.setTextColor(Color.parseColor("#999999"));
					}

				} else {
					holder.tvDay.setTextColor(Color.parseColor("#999999"));
				}
			}
		return view;
	}


	public void setSelected(List<CalendarVo> list_select) {
		this.list_select=list_select;
	}

	/**
	 * Keeps the given list itself, so later changes to that list show up on the next redraw.
	 */
	public void setDayList(int i, List<CalendarVo> list) {
		this.gvList=list;
	}
}
