/*
 * Shows bus line search results between the two points passed to setPoi, as a pull-to-refresh
 * list. Both the first display (from init) and each pull-down call getDate. getDate builds a POST
 * URL from the user id, the URL-encoded site names and the coordinates, then sends it with xUtils
 * HttpUtils. The JSON reply is parsed into ResponseVo<SearchVo>, and fillData flattens its three
 * result lists into searchCommonVoList, adding a typed header row before each non-empty group. A
 * tap on a row uses that row's type to open either the class detail screen or the enroll screen.
 */
package com.valvozo.greenbus.module.buyticket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.services.core.PoiItem;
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
import com.valvozo.greenbus.module.buyticket.adapter.SearchAdapter;
import com.valvozo.greenbus.module.buyticket.vo.SearchCommonVo;
import com.valvozo.greenbus.module.buyticket.vo.SearchVo;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GoFragment extends BaseFragment {
	/**
	 * Start and end points of the search. Either one may be null, but when both are null getDate
	 * sends no request.
	 */
	private PoiItem poiItemStart;
	private PoiItem poiItemEnd;
	@ViewInject(R.id.search_lv)
	private XListView searchListView;
	@ViewInject(R.id.iv_nodata)
	ImageView iv_nodata;
	private SearchVo searchVo;
	private SearchAdapter searchAdapter;

	/**
	 * Flat list handed to searchAdapter. getDate rebuilds it for each search, and fillData appends
	 * the header and item rows to it.
	 */
	private List<SearchCommonVo> searchCommonVoList;

	/**
	 * Must be called before onViewCreated if the first load is to use these points, because init
	 * calls getDate straight away. Later calls only take effect on the next pull-down refresh.
	 */
	public void setPoi(PoiItem poiItemStart, PoiItem poiItemEnd) {
		this.poiItemStart = poiItemStart;
		this.poiItemEnd = poiItemEnd;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.mod_tab_go, container, false);
		// Binds the @ViewInject fields from contentView, so searchListView and iv_nodata are null
		// until this has run.
		ViewUtils.inject(this, contentView);
		return contentView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The activity field is set here, before init, because the adapter, the click handler and
		// the toasts all use it.
		activity = getActivity();
		init();

	}

	private void init() {
		searchAdapter = new SearchAdapter(activity);
		searchListView.setAdapter(searchAdapter);
		searchListView.setPullRefreshEnable(true);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows have type 2, 4 or 6 and match no branch below, so tapping a header
				// does nothing.
				SearchCommonVo searchCommonVo = (SearchCommonVo) parent.getItemAtPosition(position);
				if (searchCommonVo != null) {
					// 1, 3类别已开通或附近开通班次时，跳进班车详情
					if (searchCommonVo.getType() == 1 || searchCommonVo.getType() == 3) {
						Intent intent = new Intent(activity, ClassTicketDetailActivity.class);
						intent.putExtra("startSiteId", searchCommonVo.getSearchStartLinetimeSiteId());
						intent.putExtra("endSiteId", searchCommonVo.getSearchEndLinetimeSiteId());
						intent.putExtra("linetimeId", searchCommonVo.getLinetimeId());
						activity.startActivity(intent);
					} else if (searchCommonVo.getType() == 5) {
						// 5类别待开通线路，跳进报名界面
						Intent intent = new Intent(activity, ClassEnrollDetailActivity.class);
						intent.putExtra("linetimeId", searchCommonVo.getLinetimeId());
						intent.putExtra("startSiteId", searchCommonVo.getSearchStartLinetimeSiteId());
						intent.putExtra("endSiteId", searchCommonVo.getSearchEndLinetimeSiteId());
						// Unlike the detail screen, the enroll screen is opened for a result, with
						// request code 2.
						activity.startActivityForResult(intent, 2);
					}
				}
			}
		});
		searchListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull-down refresh repeats the whole search with the current points.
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
		// A fresh list is made before the null check, so results from an earlier search are never
		// appended to.
		searchCommonVoList = new ArrayList<SearchCommonVo>();
		// The request is skipped only when both points are missing. If just one is missing, its
		// side is sent as an empty name with 0 longitude and 0 latitude.
		if (poiItemStart == null && poiItemEnd == null) {
			searchListView.stopRefresh();
			return;
		}
		String endSiteName = "";
		double endLongitude = 0;
		double endLatitude = 0;
		String startSiteName = "";
		double startLongitude = 0;
		double startLatitude = 0;
		if (poiItemEnd != null) {
			endSiteName = poiItemEnd.getTitle();
			endLongitude = poiItemEnd.getLatLonPoint().getLongitude();
			endLatitude = poiItemEnd.getLatLonPoint().getLatitude();
		}
		if (poiItemStart != null) {
			startSiteName = poiItemStart.getTitle();
			startLongitude = poiItemStart.getLatLonPoint().getLongitude();
			startLatitude = poiItemStart.getLatLonPoint().getLatitude();
		}
		// Stays 0 when no user is logged in, so the request is still sent.
		long userId = 0;
		if (GreenBusApplication.getInstance().getUserInfo() != null) {
			userId = GreenBusApplication.getInstance().getUserInfo().getId();
		}
		// Only the site names are encoded. The coordinates are appended by double-to-string
		// concatenation, for example 39.9 becomes "39.9". All parameters travel in the query
		// string, even though the request is a POST with null params.
		String url = GreenBusConfig.BASE.URL_SearchLineTime + "userId=" + userId + "&startSite=" + encodeParam(startSiteName) + "&endSite=" + encodeParam(endSiteName) + "&startLongitude=" + startLongitude + "&startLatitude=" + startLatitude + "&endLongitude=" + endLongitude + "&endLatitude=" + endLatitude;
		HttpUtils http = new HttpUtils();
		// A cache expiry of 0 means repeating an identical search goes to the network rather than
		// reusing a cached reply.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST, url, null, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				showProgressDialog("加载中……");
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeProgressDialog();
				// 解析搜索结果
				ResponseVo<SearchVo> loginResult = JSON.parseObject(responseInfo.result, new TypeReference<ResponseVo<SearchVo>>() {
				});
				// When the server reports failure, its message is shown as a toast. The list stays
				// empty, so the no-data image below becomes visible.
				if (loginResult.isSuccess()) {
					searchVo = loginResult.getData();
					if (searchVo != null) {
						// 填充数据并，重新加载界面
						fillData(searchVo);
					}
				} else {
					ToastUtil.showToast(activity, loginResult.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
				}
				// For example, a successful reply whose three lists are all empty or null leaves
				// the list at size 0, which shows iv_nodata and hides the list content.
				if (searchCommonVoList == null || searchCommonVoList.size() == 0) {
					iv_nodata.setVisibility(View.VISIBLE);
				} else {
					iv_nodata.setVisibility(View.GONE);
				}
				searchAdapter.setData(searchCommonVoList);
				searchAdapter.notifyDataSetChanged();
				searchListView.setRefreshTime("刚刚");
				searchListView.stopRefresh();
				// Load-more is switched off after every load, so only pull-down refresh stays
				// active.
				searchListView.setPullLoadEnable(false);

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeProgressDialog();
				searchListView.stopRefresh();
				searchListView.setPullLoadEnable(false);
				// The error toast appears only while the fragment is visible. The list is still
				// stopped either way.
				if (isVisible()) {
					NetUtils.fial(activity, error); // toast提示错误信息
				}
			}
		});
	};

	// 对URL参数进行编码
	private static String encodeParam(String value) {
		// Null passes through unchanged, which concatenation then writes as "null". getDate itself
		// only passes non-null titles or its empty defaults.
		if (value == null) {
			return null;
		}
		try {
			// UTF-8 form encoding turns a space into "+", so "A B" becomes "A+B". Non-ASCII
			// characters become %XX byte escapes.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, but if this catch ever runs, the raw text is sent
			// unencoded.
			return value;
		}
	}

	private void getMore() {

	}

	/**
	 * Example: selfList has 2 items, fjList is empty and fjBmList has 1 item. The result is header
	 * 6, item 1, item 1, header 4, item 5, which is five rows. Empty or null lists add no header.
	 */
	private void fillData(SearchVo searchVo) {
		if (searchVo.getSelfList() != null && searchVo.getSelfList().size() != 0) {
			SearchCommonVo commonVo = new SearchCommonVo();
			commonVo.setType(6);
			commonVo.setTitle("已开通线路");
			searchCommonVoList.add(commonVo);
			for (SearchCommonVo searchCommonVo : searchVo.getSelfList()) {
				// The server items are retyped in place, so the click handler can route them: 1
				// and 3 go to class detail, 5 goes to enroll.
				searchCommonVo.setType(1);
				searchCommonVoList.add(searchCommonVo);
			}
		}
		if (searchVo.getFjList() != null && searchVo.getFjList().size() != 0) {
			SearchCommonVo commonVo = new SearchCommonVo();
			commonVo.setType(2);
			commonVo.setTitle("附近开通线路");
			searchCommonVoList.add(commonVo);
			for (SearchCommonVo searchCommonVo : searchVo.getFjList()) {
				searchCommonVo.setType(3);
				searchCommonVoList.add(searchCommonVo);
			}
		}
		if (searchVo.getFjBmList() != null && searchVo.getFjBmList().size() != 0) {
			SearchCommonVo commonVo = new SearchCommonVo();
			commonVo.setType(4);
			commonVo.setTitle("待开通线路");
			searchCommonVoList.add(commonVo);
			for (SearchCommonVo searchExactVo : searchVo.getFjBmList()) {
				searchExactVo.setType(5);
				searchCommonVoList.add(searchExactVo);
			}
		}
	}
}
