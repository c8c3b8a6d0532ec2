/*
 * Tab showing the current user's tickets, with a footer leading to expired tickets and item taps
 * opening ticket details. onCreateView inflates and injects the views, and onViewCreated stores
 * the host activity before init, which uses it for the adapter, footer and intents. getDate
 * branches on login state: with no user it hides the list and shows the empty image and login
 * button; with a user it fetches the tickets in one request and replaces the adapter data.
 * Refreshing the list calls getDate again, so logging in and then pulling to refresh switches the
 * view back to the list.
 */
package com.valvozo.greenbus.module.takebus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.greenbus.GreenBusApplication;
import com.valvozo.greenbus.GreenBusConfig;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.BaseFragment;
import com.valvozo.greenbus.base.ui.CommonTopBarView;
import com.valvozo.greenbus.base.utils.NetUtils;
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.base.widgets.xlistview.XListView;
import com.valvozo.greenbus.module.my.adapter.SingleWayTicketAdapter;
import com.valvozo.greenbus.module.my.vo.MyTicketVo;
import com.valvozo.greenbus.module.user.ui.LoginActivity;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.util.ArrayList;
import java.util.List;

public class TakeBusFragment extends BaseFragment {
	@ViewInject(R.id.common_top_bar_view)
	private CommonTopBarView commonTopBarView;
	@ViewInject(R.id.list_view)
	private XListView list_view;
	private SingleWayTicketAdapter adapter;
	List<MyTicketVo> list;
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;
	@ViewInject(R.id.login_btn)
	private Button login_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mod_tab_takebus_home, container, false);
		// Injection is done against the inflated root because the fragment's fields refer to views
		// inside it.
		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The activity must be set before init, since the adapter, footer inflation and intents
		// all use it.
		activity = getActivity();
		init();

	}

	private void init() {
		commonTopBarView.setTitle("我的车票");

		adapter = new SingleWayTicketAdapter(activity);
		list_view.setAdapter(adapter);
		list_view.setPullRefreshEnable(true);

		// The footer always opens the expired-ticket screen, whatever the list holds.
		View view = activity.getLayoutInflater().inflate(R.layout.mod_foot_ticket, null);
		list_view.addFooterView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, OverdueTicketActivity.class));

			}
		});
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The item is read through the list view, whose positions count any rows the list
				// itself added, then sent to the detail screen under the key "myTicketVo".
				MyTicketVo classTicketVo = (MyTicketVo) adapterView.getItemAtPosition(i);
				Intent intent = new Intent(getActivity(), TicketDetailActivity.class);
				intent.putExtra("myTicketVo", classTicketVo);
				startActivity(intent);
			}
		});
		list_view.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getDate();
			}

			@Override
			public void onLoadMore() {
				getMore();
			}
		});
		getDate();

	}

	/**
	 * Starts login from the host activity with request code 1, so the result goes to the activity;
	 * nothing happens if a user is already logged in.
	 */
	@OnClick(R.id.login_btn)
	public void login(View view) {
		if (GreenBusApplication.getInstance().getUserInfo() == null)
			activity.startActivityForResult(new Intent(activity, LoginActivity.class), 1);
	}

	public void getDate() {
		// Without a user, the refresh is ended at once and the login button is shown in place of
		// the list.
		if (GreenBusApplication.getInstance().getUserInfo() == null) {
			list_view.setRefreshTime("刚刚");
			list_view.stopRefresh();
			list_view.setVisibility(View.GONE);
			iv_nodata.setVisibility(View.VISIBLE);
			login_btn.setVisibility(View.VISIBLE);
			return;
		}
		list_view.setVisibility(View.VISIBLE);
		iv_nodata.setVisibility(View.GONE);
		login_btn.setVisibility(View.GONE);
		// Starting from an empty list means a failed server result leads to the empty image and an
		// emptied adapter.
		list = new ArrayList<>();
		long userId = GreenBusApplication.getInstance().getUserInfo().getId();
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);

		// Only the user id is sent, with no paging values, and the cache expiry of 0 forces a
		// network fetch.
		http.send(HttpRequest.HttpMethod.POST,
				GreenBusConfig.BASE.URL_GetMyTicket + "userId=" + userId, null, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						showProgressDialog("加载中……");
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeProgressDialog();
						ResponseVo<List<MyTicketVo>> result = JSON.parseObject(responseInfo.result, new TypeReference<ResponseVo<List<MyTicketVo>>>() {
						});
						if (result.isSuccess()) {
							list = result.getData();
						} else {
							ToastUtil.showToast(activity, result.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
						}
						if (list == null || list.size() == 0) {
							iv_nodata.setVisibility(View.VISIBLE);

						} else {
							iv_nodata.setVisibility(View.GONE);
						}
						// The adapter data is always replaced, since this screen does not append
						// pages.
						adapter.setData(list);
						adapter.notifyDataSetChanged();
						list_view.setRefreshTime("刚刚");
						list_view.stopRefresh();
						list_view.setPullLoadEnable(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeProgressDialog();
						list_view.stopRefresh();
						list_view.setPullLoadEnable(false);
						// The error is reported only while the fragment is visible, so a hidden
						// tab does not show it.
						if (isVisible())
							NetUtils.fial(activity, error);
					}
				});
	}

	private void getMore() {

	}

}
