/*
 * Backs a list of mixed rows built from SearchCommonVo items, picking a layout from each item's
 * type value and reusing a recycled row only when its holder was built for that same type. Types 1
 * and 3 show a route row through showName, types 2, 4 and 6 show a title header, and type 5 shows
 * a signup row whose button posts a signup request. On success that request raises the local
 * signup count, redraws the list and asks the search screen to reload. Any other type shows a
 * route row whose buy button opens LoginActivity for a result, carrying the line and site ids.
 * Rows come in through setData, which swaps the list reference, or addData, which appends.
 */
package com.valvozo.greenbus.module.buyticket.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.greenbus.GreenBusApplication;
import com.valvozo.greenbus.GreenBusConfig;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.MyBaseAdapter;
import com.valvozo.greenbus.base.utils.NetUtils;
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.module.buyticket.ui.TicketSearchMainActivity;
import com.valvozo.greenbus.module.buyticket.vo.BusClassVo;
import com.valvozo.greenbus.module.buyticket.vo.SearchCommonVo;
import com.valvozo.greenbus.module.user.ui.LoginActivity;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends MyBaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Backing rows; setData stores the caller's list itself rather than a copy, so later changes
	 * by the caller show up here.
	 */
	List<SearchCommonVo> searchCommonVoList;
	/**
	 * Host screen, used for resources, starting other screens, the progress dialog and the refresh
	 * call after a signup.
	 */
	Activity activity;

	public SearchAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		searchCommonVoList = new ArrayList<SearchCommonVo>();
	}

	@Override
	public int getCount() {
		return searchCommonVoList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchCommonVoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SearchCommonVo vo = searchCommonVoList.get(position);
		
		// Each case tags its holder with its own type number and reuses a recycled view only when
		// that tag matches; otherwise it inflates a fresh one. For example, a recycled type-2
		// title view offered for a type-5 item fails the check, so a new signup row is inflated.
		switch (vo.getType()) {
		case 1:
			ViewHolder holder = null;
			if (convertView != null && ((ViewHolder)convertView.getTag()).type == 1){
				holder = (ViewHolder) convertView.getTag();
			}else{
				convertView = inflater.inflate(R.layout.mod_go_listview_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				holder.type = 1;
				convertView.setTag(holder);
			}
			showName(vo, holder);
			break;
		case 2:
			ViewHolder	holder2 = null;
			if (convertView != null && ((ViewHolder)convertView.getTag()).type == 2){
				holder2 = (ViewHolder) convertView.getTag();
			}else{
				convertView = inflater.inflate(R.layout.mod_ticket_title, null);
				holder2 = new ViewHolder();
				ViewUtils.inject(holder2, convertView);
				holder2.type = 2;
				convertView.setTag(holder2);
			}
			// Prefixing with "" turns a null title into the text "null" instead of throwing.
			holder2.title_tv.setText(""+vo.getTitle());
			break;
		case 3:
			ViewHolder	holder3 = null;
			if (convertView != null && ((ViewHolder)convertView.getTag()).type == 3){
				holder3 = (ViewHolder) convertView.getTag();
			}else{
				convertView = inflater.inflate(R.layout.mod_go_listview_item, null);
				holder3 = new ViewHolder();
				ViewUtils.inject(holder3, convertView);
				holder3.type = 3;
				convertView.setTag(holder3);
			}
			showName(vo, holder3);
			break;
		case 4:
			ViewHolder	holder4 = null;
			if (convertView != null && ((ViewHolder)convertView.getTag()).type == 4){
				holder4 = (ViewHolder) convertView.getTag();
			}else{
				convertView = inflater.inflate(R.layout.mod_ticket_title, null);
				holder4 = new ViewHolder();
				ViewUtils.inject(holder4, convertView);
				holder4.type = 4;
				convertView.setTag(holder4);
			}
			holder4.title_tv.setText(""+vo.getTitle());
			break;
		case 5:
			ViewHolder	holder5 = null;
			if (convertView != null && ((ViewHolder)convertView.getTag()).type == 5){
				holder5 = (ViewHolder) convertView.getTag();
			}else{
				convertView = inflater.inflate(R.layout.mod_stay_open_circuit_listview_item, null);
				holder5 = new ViewHolder();
				ViewUtils.inject(holder5, convertView);
				holder5.type = 5;
				convertView.setTag(holder5);
			}
			holder5.startTime_tv.setText(""+vo.getStartTime());
			holder5.startSiteName_tv.setText(""+vo.getStartSiteName());
			holder5.endSiteName_tv.setText(""+vo.getEndSiteName());
			holder5.bmNums_tv.setText(""+vo.getBmNums());
			//判断报名接口
			Log.e("001", ""+vo.isSignuped());
			// The listener is replaced, not just disabled, because a recycled type-5 view may
			// still hold the active signup listener of an item that was not yet signed up.
			if (vo.isSignuped()) {
				holder5.enroll_btn.setClickable(false);
				holder5.enroll_btn.setText("已报名");
				holder5.enroll_btn.setBackgroundResource(R.drawable.btn_wallet_bg);
				holder5.enroll_btn.setTextColor(GreenBusApplication.getInstance().getResources().getColor(R.color.mod_home_tab_text_press));
				holder5.enroll_btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}else {
				holder5.enroll_btn.setClickable(true);
				holder5.enroll_btn.setText("报名");
				holder5.enroll_btn.setBackgroundResource(R.drawable.common_btn_green_selector);
				holder5.enroll_btn.setTextColor(GreenBusApplication.getInstance().getResources().getColor(R.color.common_white));
				holder5.enroll_btn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Without a logged-in user the login screen opens; user info is read again
						// below, so the request goes out only if a user is present at that moment.
						if (GreenBusApplication.getInstance().getUserInfo() == null) {
							activity.startActivity(new Intent(activity,LoginActivity.class));
						}
						if(GreenBusApplication.getInstance().getUserInfo() != null){
							HttpUtils httpUtils = new HttpUtils();
							// A cache expiry of zero keeps this POST from being answered out of
							// the HTTP cache.
							httpUtils.configCurrentHttpCacheExpiry(0);
							// The user id and line-time id travel in the query string, and the
							// request body is null.
							httpUtils.send(HttpRequest.HttpMethod.POST,GreenBusConfig.BASE.URL_signup + "userId="+GreenBusApplication.getInstance().getUserInfo().getId()+"&orderLinetimeId="+vo.getLinetimeId(),
									null,
									new RequestCallBack<String>() {
										@Override
										public void onStart() {
											showProgressDialog("加载中……", activity);
											super.onStart();
										}
										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											closeProgressDialog();
											// The reply is parsed as ResponseVo<BusClassVo>, but
											// only its success flag and message are used here.
											ResponseVo<BusClassVo> respon = JSON.parseObject(responseInfo.result,new TypeReference<ResponseVo<BusClassVo>>(){});
											if (respon.isSuccess()) {
												ToastUtil.showToast(activity, ""+respon.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
												// The count rises by one locally, for example 3
												// becomes 4, so the row shows the new total without
												// a reload.
												vo.setBmNums(vo.getBmNums()+1);
												searchCommonVoList.set(position, vo);
												setData(searchCommonVoList);
												// After the redraw, the host's UpdateDatas runs only
												// when its local class name matches the search main
												// activity, so other hosts get no reload.
												SearchAdapter.this.notifyDataSetChanged();
												//刷新数据
												if (activity!=null) 
												if (activity.getLocalClassName().equals("module.buyticket.ui.TicketSearchMainActivity")) {
													((TicketSearchMainActivity)activity).UpdateDatas();
												}
											}else {
												ToastUtil.showToast(activity, ""+respon.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
											}
										}
										@Override
										public void onFailure(
												HttpException error,
												String msg) {
											closeProgressDialog();
											// The progress dialog is closed before the failure is
											// passed to NetUtils, so it does not stay on screen.
											NetUtils.fial(activity, error);
										}
									});
						}
					}
				});
			}
			break;
		case 6:
			ViewHolder	holder6 = null;
			if (convertView != null && ((ViewHolder)convertView.getTag()).type == 6){
				holder6 = (ViewHolder) convertView.getTag();
			}else{
				convertView = inflater.inflate(R.layout.mod_ticket_title, null);
				holder6 = new ViewHolder();
				ViewUtils.inject(holder6, convertView);
				holder6.type = 6;
				convertView.setTag(holder6);
			}
			holder6.title_tv.setText(""+vo.getTitle());
			break;
		default:
			ViewHolder holder1 = null;
			// Default rows are tagged 0, which is also ViewHolder's starting type.
			if (convertView != null && ((ViewHolder)convertView.getTag()).type == 0){
				holder1 = (ViewHolder) convertView.getTag();
			}else{
				convertView = inflater.inflate(R.layout.mod_near_list_item, null);
				holder1 = new ViewHolder();
				ViewUtils.inject(holder1, convertView);
				holder1.type = 0;
				convertView.setTag(holder1);
			}
			showName(vo, holder1);
			holder1.buy_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The buy button opens LoginActivity with to_class 1, the line-time id and the
					// searched segment's start and end site ids, under request code 1.
					activity.startActivityForResult(new Intent(activity, LoginActivity.class).putExtra("to_class", 1)
							.putExtra("linetimeId", vo.getLinetimeId())
							.putExtra("endSiteId", vo.getSearchEndLinetimeSiteId())
							.putExtra("startSiteId", vo.getSearchStartLinetimeSiteId()), 1);
				}
			});
			break;
		}

		return convertView;
	}

	/**
	 * Null is ignored and the current rows are kept; a non-null list replaces the reference
	 * without copying.
	 */
	public void setData(List<SearchCommonVo> searchCommonVoList) {
		if (searchCommonVoList != null) {
			this.searchCommonVoList = searchCommonVoList;
		}
	}

	/**
	 * Appends without notifying, so the list redraws only after notifyDataSetChanged.
	 */
	public void addData(List<SearchCommonVo> searchCommonVoList) {
		this.searchCommonVoList.addAll(searchCommonVoList);
	}

	/**
	 * One holder serves every layout; fields whose id is missing from the inflated layout stay
	 * null, so each case touches only the fields of its own layout.
	 */
	private class ViewHolder {
		@ViewInject(R.id.startSiteName_tv)
		TextView startSiteName_tv;
		@ViewInject(R.id.endSiteName_tv)
		TextView endSiteName_tv;
		@ViewInject(R.id.startTime_tv)
		TextView startTime_tv;
		@ViewInject(R.id.endTime_tv)
		TextView endTime_tv;
		@ViewInject(R.id.price_tv)
		TextView price_tv;
		@ViewInject(R.id.car_tv)
		TextView car_tv;
		@ViewInject(R.id.carNo_tv)
		TextView carNo_tv;
		@ViewInject(R.id.bmNums_tv)
		TextView bmNums_tv;
		@ViewInject(R.id.buy_btn)
		TextView buy_btn;
		@ViewInject(R.id.title_tv)
		TextView title_tv;
		@ViewInject(R.id.enroll_btn)
		TextView enroll_btn;
		/**
		 * Records which case built the view, so getView can decide whether it can be reused.
		 */
		int type = 0;
	}

	/**
	 * The start name gets the start icon when the searched boarding stop equals the line's first
	 * stop, and the pass icon otherwise; the end name is handled the same way. For example,
	 * searching from "B" on a line that starts at "A" gives the pass icon. setBounds is needed
	 * because setCompoundDrawables draws using the drawable's own bounds.
	 */
	private void showName(SearchCommonVo vo, ViewHolder holder) {
		Drawable drawable_start = null;
		Drawable drawable_end = null;
		if (("" + vo.getSearchStartSiteName()).equals("" + vo.getStartSiteName())) {
			drawable_start = activity.getResources().getDrawable(R.drawable.mod_classes_start);
			drawable_start.setBounds(0, 0, drawable_start.getMinimumWidth(), drawable_start.getMinimumHeight());
			holder.startSiteName_tv.setCompoundDrawables(null, null, drawable_start, null);
		} else {
			drawable_start = activity.getResources().getDrawable(R.drawable.mod_station_pass);
			drawable_start.setBounds(0, 0, drawable_start.getMinimumWidth(), drawable_start.getMinimumHeight());
			holder.startSiteName_tv.setCompoundDrawables(null, null, drawable_start, null);
		}
		holder.startSiteName_tv.setText("" + vo.getSearchStartSiteName());
		if (("" + vo.getSearchEndSiteName()).equals("" + vo.getEndSiteName())) {
			drawable_end = activity.getResources().getDrawable(R.drawable.mod_station_end);
			drawable_end.setBounds(0, 0, drawable_end.getMinimumWidth(), drawable_end.getMinimumHeight());
			holder.endSiteName_tv.setCompoundDrawables(null, null, drawable_end, null);
		} else {
			drawable_end = activity.getResources().getDrawable(R.drawable.mod_station_pass);
			drawable_end.setBounds(0, 0, drawable_end.getMinimumWidth(), drawable_end.getMinimumHeight());
			holder.endSiteName_tv.setCompoundDrawables(null, null, drawable_end, null);
		}
		holder.endSiteName_tv.setText("" + vo.getSearchEndSiteName());

		// The times shown are those of the searched segment, not of the whole line.
		holder.startTime_tv.setText("" + vo.getSearchStartTime());
		holder.endTime_tv.setText("" + vo.getSearchEndTime());
		holder.price_tv.setText("" + vo.getPrice());
		holder.car_tv.setText("" + vo.getCar());
		holder.carNo_tv.setText("" + vo.getCarNo());

		holder.bmNums_tv.setText("" + vo.getBmNums());
	}
}
