/*
 * Backs the ticket list with one row layout per TicketVo, filling in times, car and price, and
 * marking the start and end stops through showName. The buy button opens BuyTicketActivity with
 * the line-time id, price, segment site ids and start time. setData copies the given list, and
 * addData appends to it.
 */
package com.valvozo.greenbus.module.buyticket.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.MyBaseAdapter;
import com.valvozo.greenbus.module.buyticket.ui.BuyTicketActivity;
import com.valvozo.greenbus.module.buyticket.vo.TicketVo;

import java.util.ArrayList;
import java.util.List;

public class TicketAdapter extends MyBaseAdapter {

	Activity activity;
	/**
	 * Backing rows; setData replaces this with a copy, so later changes by the caller do not reach
	 * the adapter.
	 */
	List<TicketVo> list;
	private LayoutInflater inflater;

	public TicketAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		list = new ArrayList<TicketVo>();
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TicketVo vo = list.get(position);
		ViewHolder holder = null;
		// With a single layout, any recycled view can reuse its stored holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mod_tab_buyticket_home_listview_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.ticketStartTime_tv.setText("" + vo.getTicketStartTime());
		holder.ticketEndTime_tv.setText("" + vo.getTicketEndTime());
		showName(vo, holder);
		holder.car_tv.setText("" + vo.getCar());
		holder.carNo_tv.setText("" + vo.getCarNo());
		holder.price_tv.setText("" + vo.getPrice());
		// 提交订单
		holder.buyticket_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, BuyTicketActivity.class).putExtra("linetimeId", vo
						.getLinetimeId()).putExtra("price", vo.getPrice()).putExtra("startSiteId",
						vo.getTicketStartLinetimeSiteId()).putExtra("endSiteId", vo.getTicketEndLinetimeSiteId())
						.putExtra("ticketStartTime", vo.getTicketStartTime()));
			}
		});
		return convertView;
	}

	public void setData(List<TicketVo> list) {
		if (list != null) {
			// Null is ignored and the current rows are kept.
			this.list = new ArrayList<TicketVo>(list);
		}
	}

	public void addData(List<TicketVo> list) {
		// Appends without notifying, so the list redraws only after notifyDataSetChanged.
		this.list.addAll(list);
	}

	private class ViewHolder {
		@ViewInject(R.id.startSiteName_tv)
		TextView startSiteName_tv;
		@ViewInject(R.id.endSiteName_tv)
		TextView endSiteName_tv;
		@ViewInject(R.id.ticketStartTime_tv)
		TextView ticketStartTime_tv;
		@ViewInject(R.id.ticketEndTime_tv)
		TextView ticketEndTime_tv;
		@ViewInject(R.id.car_tv)
		TextView car_tv;
		@ViewInject(R.id.carNo_tv)
		TextView carNo_tv;
		@ViewInject(R.id.price_tv)
		TextView price_tv;
		@ViewInject(R.id.buyticket_btn)
		TextView buyticket_btn;
	}

	/**
	 * The start icon is used when the ticket's start stop equals the line's first stop, the end
	 * icon when the ticket's end stop equals the line's last stop, and the pass icon otherwise.
	 * Both sides are compared as strings, so two null names both become "null" and match.
	 */
	private void showName(TicketVo vo, ViewHolder holder) {
		Drawable drawable_start = null;
		Drawable drawable_end = null;
		if (("" + vo.getTicketStartSiteName()).equals("" + vo.getStartSiteName())) {
			drawable_start = activity.getResources().getDrawable(R.drawable.mod_classes_start);
			drawable_start.setBounds(0, 0, drawable_start.getMinimumWidth(), drawable_start.getMinimumHeight());
			holder.startSiteName_tv.setCompoundDrawables(null, null, drawable_start, null);
		} else {
			drawable_start = activity.getResources().getDrawable(R.drawable.mod_station_pass);
			drawable_start.setBounds(0, 0, drawable_start.getMinimumWidth(), drawable_start.getMinimumHeight());
			holder.startSiteName_tv.setCompoundDrawables(null, null, drawable_start, null);
		}
		holder.startSiteName_tv.setText("" + vo.getTicketStartSiteName());
		if (("" + vo.getTicketEndSiteName()).equals("" + vo.getEndSiteName())) {
			drawable_end = activity.getResources().getDrawable(R.drawable.mod_station_end);
			drawable_end.setBounds(0, 0, drawable_end.getMinimumWidth(), drawable_end.getMinimumHeight());
			holder.endSiteName_tv.setCompoundDrawables(null, null, drawable_end, null);
		} else {
			drawable_end = activity.getResources().getDrawable(R.drawable.mod_station_pass);
			drawable_end.setBounds(0, 0, drawable_end.getMinimumWidth(), drawable_end.getMinimumHeight());
			holder.endSiteName_tv.setCompoundDrawables(null, null, drawable_end, null);
		}
		holder.endSiteName_tv.setText("" + vo.getTicketEndSiteName());
	}
}
