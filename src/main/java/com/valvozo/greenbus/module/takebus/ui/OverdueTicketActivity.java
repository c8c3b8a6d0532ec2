/*
 * Lists the logged-in user's expired tickets in a pull-to-refresh list. init sets the title,
 * adapter and refresh listener, then calls getDate, which resets paging and calls request. request
 * posts the user id and paging values to the history endpoint, parses the reply into a ResponseVo,
 * shows an empty-state image when there is nothing to show, and either replaces or appends the
 * adapter data depending on pageNo. The pageNo and list fields are shared between getDate and the
 * response callback, so their values at response time decide what the list shows.
 */
package com.valvozo.greenbus.module.takebus.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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
import com.valvozo.greenbus.GreenBusApplication;
import com.valvozo.greenbus.GreenBusConfig;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.BaseActivity;
import com.valvozo.greenbus.base.ui.CommonTopBarView;
import com.valvozo.greenbus.base.utils.NetUtils;
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.base.widgets.xlistview.XListView;
import com.valvozo.greenbus.module.my.adapter.SingleWayTicketAdapter;
import com.valvozo.greenbus.module.my.vo.MyTicketVo;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.util.ArrayList;
import java.util.List;

public class OverdueTicketActivity extends BaseActivity {
	@ViewInject(R.id.list_view)
	XListView list_view;
	@ViewInject(R.id.common_top_bar_view)
	private CommonTopBarView commonTopBarView;
	@ViewInject(R.id.iv_nodata)
	ImageView iv_nodata;
	List<MyTicketVo> list;
	/**
	 * Pages are counted from 1, and each request asks for up to 100 tickets.
	 */
	int pageNo = 1;
	int pageSize = 100;
	private SingleWayTicketAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mod_my_history_listview_item);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		commonTopBarView.setTitle("过期车票");
		commonTopBarView.setBack(true);
		adapter = new SingleWayTicketAdapter(activity);
		list_view.setAdapter(adapter);
		
		list_view.setPullRefreshEnable(true);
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

	public void getDate() {
		// Resetting to page 1 makes the response callback replace the adapter data rather than
		// append to it.
		pageNo = 1;
		// The fresh empty list is what the empty-state check sees if the server reports failure.
		list = new ArrayList<>();
		request();

	}

	private void getMore() {
		request();
	}

	private void request() {
		// Requires a logged-in user, since getId is called directly on the result of
		// getUserInfo().
		long userId = GreenBusApplication.getInstance().getUserInfo().getId();
		HttpUtils http = new HttpUtils();
		// A cache expiry of 0 makes each request go to the network instead of reusing a cached
		// reply.
		http.configCurrentHttpCacheExpiry(0);

		// Parameters go in the URL query, e.g. userId=42&pageNo=1&pageSize=100, with no request
		// body.
		http.send(HttpRequest.HttpMethod.POST,
				GreenBusConfig.BASE.URL_GetMyHistoryTicket + "userId=" + userId + "&pageNo=" + pageNo + "&pageSize=" + pageSize, null, new RequestCallBack<String>() {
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
						// On a failed result the list keeps its earlier value, so the empty-state
						// check and adapter update below use that.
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

						// Page 1 replaces the shown tickets and any later page is added after
						// them.
						if (pageNo == 1) {
							adapter.setData(list);
						} else {
							adapter.addData(list);
						}

						adapter.notifyDataSetChanged();
						list_view.setRefreshTime("刚刚");
						list_view.stopRefresh();
						// Each response turns pull-to-load off again.
						list_view.setPullLoadEnable(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The dialog and the refresh animation are ended here too, otherwise they
						// would stay up after a network error.
						closeProgressDialog();
						list_view.stopRefresh();
						list_view.setPullLoadEnable(false);
						NetUtils.fial(activity, error);
					}
				});
	}
}
