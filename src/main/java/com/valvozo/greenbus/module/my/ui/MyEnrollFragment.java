/*
 * Shows the signed-in user's enrollments in a pull-to-refresh XListView, with an image shown in
 * place of the list when nothing comes back. After the layout is inflated and injected,
 * onViewCreated stores the activity and calls init, which wires the adapter and refresh listener
 * and then loads once; each pull-down calls getData again. getData posts the user id to a
 * configured endpoint with caching off, parses the JSON reply into MyOrderVo items and hands them
 * to the adapter. The list field is shared between getData and its response callback.
 */
package com.valvozo.greenbus.module.my.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valvozo.greenbus.base.ui.BaseFragment;
import com.valvozo.greenbus.base.utils.NetUtils;
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.base.widgets.xlistview.XListView;
import com.valvozo.greenbus.module.my.adapter.MyOrderApplyAdapter;
import com.valvozo.greenbus.module.my.vo.MyOrderVo;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的报名
 * 
 */
public class MyEnrollFragment extends BaseFragment {

	/**
	 * Made visible only when the loaded list is null or empty, otherwise hidden.
	 */
	@ViewInject(R.id.iv_nodata)
	private ImageView iv_nodata;

	@ViewInject(R.id.list_view)
	private XListView list_view;
	/**
	 * Replaced with a new empty list at the start of each getData, then with the server data if
	 * the reply reports success.
	 */
	private List<MyOrderVo> list;
	private MyOrderApplyAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mod_tab_my_apply, container,
				false);
		// Injection has to happen here so list_view and iv_nodata are set before init runs in
		// onViewCreated.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Set before init because the adapter, the toast and NetUtils all take this activity.
		activity = this.getActivity();
		init();
	}

	private void init() {
		adapter = new MyOrderApplyAdapter(activity);
		list_view.setAdapter(adapter);
		// 是否可以刷新
		list_view.setPullRefreshEnable(true);
		// 监听事件
		list_view.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getData();
			}

			@Override
			public void onLoadMore() {
				getMore();
			}
		});
		// First load, so the list fills without the user pulling down.
		getData();
	}

	// 下拉刷新
	private void getData() {
		// Starting from an empty list means a reply with isSuccess false shows the no-data image
		// rather than the previous items.
		list = new ArrayList<MyOrderVo>();
		// 获取userId
		long userId = GreenBusApplication.getInstance().getUserInfo().getId();
				
		// A new HttpUtils per call; cache expiry 0 makes every refresh hit the server. The user id
		// is appended to the URL as a query parameter and the POST carries no body.
		HttpUtils http = new HttpUtils();

		// 设置当前请求的缓存时间
		http.configCurrentHttpCacheExpiry(0);

		// 发送请求
		http.send(HttpRequest.HttpMethod.POST, GreenBusConfig.BASE.URL_MyJoinLinetimes + "userId=" + userId, null,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showProgressDialog("加载中……");
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						closeProgressDialog();

						// The TypeReference keeps the generic type, so fastjson builds MyOrderVo
						// objects for the list entries.
						ResponseVo<List<MyOrderVo>> result = JSON.parseObject(
								responseInfo.result,
								new TypeReference<ResponseVo<List<MyOrderVo>>>() {
								});

						// On failure only the server message is shown; list stays the empty list
						// made at the start.
						if (result.isSuccess()) {

							list = result.getData();
						} else {

							ToastUtil
									.showToast(activity, result.getMessage(),
											Toast.LENGTH_LONG,
											Gravity.CENTER, 0, 0);
						}
						if(list==null||list.size()==0){
							iv_nodata.setVisibility(View.VISIBLE);
						}else{
							
							iv_nodata.setVisibility(View.GONE);
						}
						// The adapter receives this same list reference, which may be null if the
						// reply held no data.
						adapter.setData(list);
						adapter.notifyDataSetChanged();
						list_view.setRefreshTime("刚刚");
						// Ends the pull header animation; load-more is turned off after every
						// reply, so the footer never triggers getMore.
						list_view.stopRefresh();
						list_view.setPullLoadEnable(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeProgressDialog();
						list_view.stopRefresh();
						list_view.setPullLoadEnable(false);
					
						// The error is only reported while the fragment is visible, e.g. not when
						// its tab has been switched away.
						if(isVisible()){
							
							NetUtils.fial(activity, error);
						}

					}
				});
	}

	// 上拉加载更多
	private void getMore() {
	}

}
