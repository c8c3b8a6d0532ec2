/*
 * Shows the signed-in user's vouchers, fetched from the server into a pull-to-refresh list, in one
 * of two modes chosen by the boolean "flag" intent extra. In selection mode each voucher is
 * checked against the "price_num" and "ticketStartTime" extras, and usable vouchers are listed
 * before unusable ones. Tapping a usable voucher returns it with result code 1, and the cancel
 * button returns result code 2. In browse mode the server list is shown as it comes, and the list
 * footer opens the overdue-voucher screen.
 */
package com.valvozo.greenbus.module.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valvozo.greenbus.base.ui.BaseActivity;
import com.valvozo.greenbus.base.ui.CommonTopBarView;
import com.valvozo.greenbus.base.utils.NetUtils;
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.base.widgets.xlistview.XListView;
import com.valvozo.greenbus.module.my.adapter.WalletAdapter;
import com.valvozo.greenbus.module.my.vo.MyWalletVo;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyWalletActivity extends BaseActivity {
	@ViewInject(R.id.common_top_bar_view)
	private CommonTopBarView commonTopBarView;
	@ViewInject(R.id.list_view)
	XListView list_view;
	private WalletAdapter adapter;
	List<MyWalletVo> list;
	@ViewInject(R.id.iv_nodata)
	ImageView iv_nodata;
	@ViewInject(R.id.no_lay)
	LinearLayout no_lay;

	/**
	 * Selection mode, read once in initUI; it also sets the adapter mode, the useType sent to the
	 * server and whether items can be tapped.
	 */
	boolean flag = false;

	@OnClick({ R.id.btn_cancel })
	public void no(View v) {
		// Result code 2 tells the caller nothing was chosen; code 1 is used only when a voucher is
		// picked.
		setResult(2);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mod_wallet);
		ViewUtils.inject(this);
		initUI();
	}

	private void initUI() {
		flag = getIntent().getBooleanExtra("flag", false);
		if (flag) {
			no_lay.setVisibility(View.VISIBLE);
		} else {
			no_lay.setVisibility(View.GONE);
		}
		commonTopBarView.setTitle(R.string.mod_wallet_title);
		commonTopBarView.setBack(true);
		adapter = new WalletAdapter(activity, flag);
		list_view.setAdapter(adapter);
		list_view.setPullRefreshEnable(true);

		View footView = getLayoutInflater().inflate(R.layout.mod_foot_wallet, null);
		list_view.addFooterView(footView);
		footView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, MyOverdueWalletActivity.class));
			}
		});
		list_view.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull-down reloads the whole list through getData, which starts a new list each
				// time.
				getData();
			}

			@Override
			public void onLoadMore() {
				getMore();
			}
		});
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only selection mode reacts to taps, and vouchers that checkUser marked used are
				// ignored, so the screen stays open.
				if (flag) {
					MyWalletVo vo = (MyWalletVo) parent.getItemAtPosition(position);
					if (vo != null && !vo.isUsed()) {
						// putExtra with an object requires MyWalletVo to be Serializable or
						// Parcelable.
						setResult(1, new Intent().putExtra("MyWalletVo", vo));
						finish();
					}
				}
			}
		});

		getData();
	}

	/**
	 * 判断这张券是否可用
	 */
	private MyWalletVo checkUser(MyWalletVo vo) {
		// If the extra is missing the price is 0, so any voucher with a positive minimum amount
		// counts as unusable.
		double price_num = getIntent().getDoubleExtra("price_num", 0);

		boolean isDayFlag = true; // 判断是否过期 为true 说明过期 为false 说明没过期

		// The start day is padded with 00:00:00 and the end day with 23:59:59, so both whole days
		// are inside the range; if parsing fails, isDayFlag stays true and the voucher counts as
		// expired.
		try {
			// 得到时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date startDate = sdf.parse(vo.getStartTime() + " 00:00:00");

			Date endDate = sdf.parse(vo.getEndTime() + " 23:59:59");

			Date curDate = new Date(System.currentTimeMillis());
			if (!curDate.before(startDate) && !curDate.after(endDate)) {
				isDayFlag = false; // 没过期
			}
		} catch (Exception e) {

		}

		// Rule 3 allows any time, rule 1 only tickets before 12:00, rule 2 only after 12:00; any
		// other value, or a ticket time that fails to parse (such as a missing extra), keeps this
		// true.
		boolean userDateRuleFlag = true; // 过滤时间 true不可以用 false可以用

		String ticketStartTime = getIntent().getStringExtra("ticketStartTime");
		if (vo.getUseDateRule() == 3) { // 上下班时间都可以用
			userDateRuleFlag = false;
		} else if (vo.getUseDateRule() == 1) {// 上班时用
			try {
				// 得到时间
				SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
				// Only hour and minute are compared, for example "08:30" passes rule 1; "12:00" is
				// neither before nor after noon, so it fails both rule 1 and rule 2.
				Date ticketTime = sdf2.parse(ticketStartTime);
				Date noonTime = sdf2.parse("12:00");
				// 车票时间小于12点允许使用
				if (ticketTime.before(noonTime)) {
					userDateRuleFlag = false;
				} else {
					userDateRuleFlag = true;
				}
			} catch (Exception e) {

			}
		} else if (vo.getUseDateRule() == 2) {// 下班时用
			try {
				// 得到时间
				SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
				Date ticketTime = sdf2.parse(ticketStartTime);
				Date noonTime = sdf2.parse("12:00");
				// 车票时间大于12点允许使用
				if (ticketTime.after(noonTime)) {
					userDateRuleFlag = false;
				} else {
					userDateRuleFlag = true;
				}
			} catch (Exception e) {

			}
		}

		// 不能用
		if (vo.getUseBaseJine() > price_num || userDateRuleFlag || isDayFlag)
			vo.setUsed(true);

		// The same object is changed and returned; this method only ever sets used to true, never
		// back to false.
		return vo;
	}

	private void getData() {
		// A fresh list on each load means a refresh replaces the old content instead of appending
		// to it.
		list = new ArrayList<MyWalletVo>();
		long userId = GreenBusApplication.getInstance().getUserInfo().getId();
		HttpUtils http = new HttpUtils();
		// A cache expiry of 0 makes every refresh go to the network rather than reuse an earlier
		// response.
		http.configCurrentHttpCacheExpiry(0);

		int useType;

		// useType 1 is sent in selection mode and 3 in browse mode; both values go in the URL
		// query, and the POST has no body.
		if (flag) {
			useType = 1;
		} else {
			useType = 3;
		}

		String url = GreenBusConfig.BASE.URL_MyVouchers + "userId=" + userId + "&useType=" + useType;

		http.send(HttpRequest.HttpMethod.POST, url, null, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				showProgressDialog("加载中……");
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeProgressDialog();
				ResponseVo<List<MyWalletVo>> result = JSON.parseObject(responseInfo.result, new TypeReference<ResponseVo<List<MyWalletVo>>>() {
				});
				if (result.isSuccess()) {
					if (flag) {
						// Server order is kept within each group, for example [A usable, B
						// unusable, C usable] becomes [A, C, B].
						List<MyWalletVo> vouchers = result.getData();
						if (vouchers != null && vouchers.size() > 0) {
							List<MyWalletVo> unusedList = new ArrayList<MyWalletVo>();
							List<MyWalletVo> usedList = new ArrayList<MyWalletVo>();
							for (int i = 0; i < vouchers.size(); i++) {
								MyWalletVo vo = vouchers.get(i);
								vo = checkUser(vo);
								if (vo.isUsed()) {
									usedList.add(vo);
								} else {
									unusedList.add(vo);
								}
							}

							list.addAll(unusedList);
							list.addAll(usedList);
						}
					} else {
						// In browse mode the server data replaces the list and may be null, which
						// the check below treats as empty.
						list = result.getData();
					}
				} else {
					ToastUtil.showToast(activity, result.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
				}
				// When the server reports failure, the list is still the empty one from the start
				// of getData, so the no-data image is shown.
				if (list != null && list.size() != 0) {
					iv_nodata.setVisibility(View.GONE);
				} else {
					iv_nodata.setVisibility(View.VISIBLE);
				}
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				list_view.setRefreshTime("刚刚");
				list_view.stopRefresh();
				// Loading more is switched off after every load, so only pull-to-refresh fetches
				// data.
				list_view.setPullLoadEnable(false);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeProgressDialog();
				list_view.stopRefresh();
				list_view.setPullLoadEnable(false);
				// The list and adapter are left as they were, so earlier data stays on screen.
				NetUtils.fial(activity, error);
			}
		});
	}

	private void getMore() {

	}

}
