/*
 * Builds one month as a grid of day cells. setTheDay stores the caller's day list; init then
 * computes the leading blank cells from the weekday of day 1, adds one CalendarVo per day,
 * inflates the grid layout, creates a fresh adapter and wires taps to the registered
 * OnDaySelectListener. Days are matched to the caller's entries by a yyyy-MM-dd string, so matched
 * days reuse the caller's objects and unmatched days get new ones. setSelected uses the adapter
 * created in init, so setTheDay must run before it.
 */
package com.valvozo.greenbus.base.widgets.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.greenbus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MyCalendar extends LinearLayout {
	
 CalendarGridViewAdapter gridViewAdapter;
 List<CalendarVo> list;
 private OnDaySelectListener callBack;
	
	private Context context;
	static long nd=24*60*60*1000;
	public static String positionIn;
	public static String positionOut;
	public static View viewSelected;
	private List<CalendarVo> gvList;


	public MyCalendar(Context context) {
		super(context);
		this.context = context;		
	}

	public MyCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;		
	}
	
	public void setSelected(List<CalendarVo> list_select) {
				// gridViewAdapter is only assigned in init, so calling this before setTheDay
				// dereferences null.
				gridViewAdapter.setSelected(list_select);
				gridViewAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置日历的某一天选中
	 * **/
	public int  setTheDay(List<CalendarVo> list_day,Date date) {		
		list=list_day;
		init(date);
		gridViewAdapter.setDayList(0,gvList);
		gridViewAdapter.notifyDataSetChanged();
		// Returns the cell count including padding: a 30-day month starting on a Wednesday gives 3
		// + 30 = 33.
		return gvList!=null?gvList.size():0;
	}

	/**
	 * 初始化每个gridView
	 * */
	private void init(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		//当月1号是周几,前面填多少个空格
		int tempSum = countNeedHowMuchEmpety(cal);
		
		//获取当月天数
		int dayNumInMonth = getDayNumInMonth(cal);
		
		//设置日历每个gridView的对应的value
		setGvListData(tempSum, dayNumInMonth, cal.get(Calendar.YEAR)+"-"+getMonth(cal.get(Calendar.MONTH)+1));
		 View parent = LayoutInflater.from(context).inflate(R.layout.public_calendar, this, true);
		 final MyGridView gv=(MyGridView)parent.findViewById(R.id.gv_calendar);
		 gridViewAdapter = new CalendarGridViewAdapter(context);
		 gv.setAdapter(gridViewAdapter);
		

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CalendarVo vo =(CalendarVo) parent.getAdapter().getItem(position);
				String day=vo.getDate2();
				// Only cells with a non-empty day text reach the listener.
				if(!"".equals(day)){
					if (callBack != null) {
						callBack.onDaySelectListener(position,view,vo);
					}
				}
			}
		});
	}

	/**
	 * 设置日历每个gridView的对应的value,日期格式2013-4-10即可
	 * 
	 * @param dayNumInMonth
	 **/
	private void setGvListData(int num,int dayNumInMonth,String year_month) {
		
		gvList=new ArrayList<CalendarVo>();
		for(int i=0;i<num;i++){
			gvList.add(new CalendarVo(0," , ", "","", "",false));
		}
		
		
		for(int dayNum=1;dayNum<=dayNumInMonth;dayNum++){
			if(dayNum<10){
				gvList.add(getVo(year_month+"-0"+dayNum,dayNum));	
			}else{
				gvList.add(getVo(year_month+"-"+dayNum,dayNum));
			}
		}
	}
	
	/**
	 * Returns the caller's own matching entry after writing the day number into its date2, so the
	 * caller's list is changed. If nothing matches, or the list is null or empty, a new entry is
	 * built from the date and day number.
	 */
	private CalendarVo getVo(String date,int dayNum) {
		CalendarVo v = new CalendarVo();
		if(list!=null&&list.size()>0){
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				v = (CalendarVo) iterator.next();
				if(date.equals(v.getYYYYMMDD())){
					v.setDate2("" + dayNum);
					return v;
				}else{
					v = new CalendarVo(dayNum,date,"",""+dayNum,"" ,false);
				}

			}
		}else{
			v = new CalendarVo(dayNum,date,"",""+dayNum, "",false);
		}
		
		return v;
	}
	
	/**
	 * 月份格式化,比如7成为07
	 * @param month
	 * */
	private String getMonth(int month) {
		String mon=null;
		if(month<10){
			mon="0"+month;
		}else{
			mon=""+month;
		}
		return mon;
	}

	/**
	 * 获取某年某月的天数
	 * @param cal
	 **/
	private int getDayNumInMonth(Calendar cal) {
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 初始化这个月该有多少gridView(主要是前面的空格)
	 * @param cal
	 **/
	private int countNeedHowMuchEmpety(Calendar cal) {
		// Weekday of day 1: Sunday gives 0 and Saturday 6 blank cells.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int firstDayInWeek = cal.get(Calendar.DAY_OF_WEEK)-1;
		return firstDayInWeek;
	}

	/**
	 * 天单击接口
	 */
	public static interface OnDaySelectListener {
		void onDaySelectListener(int position, View arg1,
				CalendarVo vo);
	}
	
	
	static class GrideViewHolder{
		TextView tv;
		TextView tvDay;
		
	}
	
	/**
	 * 注册监听器
	 */
	public void setOnDaySelectListener(OnDaySelectListener o) {
		this.callBack = o;
	}
		
}
