/*
 * Lets the user pick an address and returns it as the "poiItem" extra with result code 1. A result
 * comes either from the saved home, company or active address of the logged-in user, or from a POI
 * row confirmed in a dialog. The POI list is filled by doSearchQuery, which runs in three cases:
 * on the first location fix (after which location updates stop), when a map drag ends (a search
 * within 2000 m of the map centre), or when PoiKeywordSearchActivity returns a keyword (then lp is
 * cleared, so the search is limited only by city). keyWord, lp, cityStr, cityCode and query are
 * shared between these paths and the async search callback. isMove stops the camera move that
 * follows each result from starting another search.
 */
package com.valvozo.greenbus.module.buyticket.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.greenbus.GreenBusApplication;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.BaseActivity;
import com.valvozo.greenbus.base.ui.CommonTopBarView;
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.module.buyticket.adapter.PoiAdapter;
import com.valvozo.greenbus.module.user.ui.LoginActivity;
import com.valvozo.greenbus.module.user.vo.UserInfoVo;

import java.util.List;

/**
 * 地址搜索界面：通过定位、移动地图或关键字搜索POI并选择地址。
 */
public class PoiSearchActivity extends BaseActivity implements LocationSource, AMapLocationListener, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener
{

	private AMap aMap;

	@ViewInject(R.id.map)
	private MapView mapView;

	@ViewInject(R.id.base_top_bar_view)
	private CommonTopBarView commonTopBarView;

	@ViewInject(R.id.keyWord_tv)
	private TextView keyWord_tv;

	private String keyWord = "";

	@ViewInject(R.id.list_view)
	private ListView list_view;

	private List<PoiItem> list;
	private PoiAdapter adapter;

	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private PoiResult poiResult; // poi返回的结果

	/**
	 * Centre of the bounded search. onActivityResult sets it to null so the keyword search has no
	 * radius, and the next location fix recreates it.
	 */
	private LatLonPoint lp = new LatLonPoint(39.908127, 116.375257);
	private ProgressDialog progDialog = null;// 搜索时进度条

	/**
	 * Reset to 0 by every search, so only the first page of up to 20 items is ever requested.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数

	/**
	 * Stops repeated taps from stacking confirm dialogs. The confirm button, the cancel button and
	 * dismissal all clear it.
	 */
	boolean isShowAlertDialog = false;

	/**
	 * While true, the end of a camera move starts a nearby search. onPoiSearched sets it to false
	 * before its own camera move, and the next onCameraChangeFinish sets it back to true without
	 * searching.
	 */
	boolean isMove = true;

	String cityStr = "";
	/**
	 * Both values come from the location fix. cityCode is passed to the keyword screen, and
	 * cityStr limits every query; it stays empty until a fix arrives.
	 */
	String cityCode = "";

	@OnClick(R.id.keyWord_tv)
	public void keyWord(View view) {
		Intent intent = new Intent(activity, PoiKeywordSearchActivity.class);
		intent.putExtra("cityCode", cityCode);
		// The keyword screen's result comes back through onActivityResult, which checks only for a
		// "keyWord" extra and not for request code 1.
		startActivityForResult(intent, 1);
	}

	@OnClick(R.id.home_ll)
	public void home(View view) {
		// When no user is logged in, this opens the login screen and leaves this screen open. The
		// check below runs straight away in the same click, so an address is returned only if user
		// info already existed.
		if (GreenBusApplication.getInstance().getUserInfo() == null) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}

		if (GreenBusApplication.getInstance().getUserInfo() != null) {

			UserInfoVo userInfoVo = GreenBusApplication.getInstance().getUserInfo();

			// The saved home latitude and longitude become the point, in that order. The home
			// address becomes the item title, and the id and snippet are empty.
			PoiItem vo = new PoiItem("", new LatLonPoint(userInfoVo.getHomeLa(), userInfoVo.getHomeLo()), userInfoVo.getHomeAddress(), "");

			setResult(1, new Intent().putExtra("poiItem", vo));
			finish();
		}
	}

	@OnClick(R.id.company_ll)
	public void company(View view) {
		if (GreenBusApplication.getInstance().getUserInfo() == null) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
		if (GreenBusApplication.getInstance().getUserInfo() != null) {

			UserInfoVo userInfoVo = GreenBusApplication.getInstance().getUserInfo();

			// Built the same way as home, but from the company latitude, longitude and address.
			PoiItem vo = new PoiItem("", new LatLonPoint(userInfoVo.getCompanyLa(), userInfoVo.getCompanyLo()), userInfoVo.getCompanyAddress(), "");

			setResult(1, new Intent().putExtra("poiItem", vo));
			finish();
		}
	}

	@OnClick(R.id.location_ll)
	public void location(View view) {
		if (GreenBusApplication.getInstance().getUserInfo() == null) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
		if (GreenBusApplication.getInstance().getUserInfo() != null) {

			UserInfoVo userInfoVo = GreenBusApplication.getInstance().getUserInfo();

			// Built the same way as home, but from the active latitude, longitude and address
			// stored in the user info.
			PoiItem vo = new PoiItem("", new LatLonPoint(userInfoVo.getActiveLa(), userInfoVo.getActiveLo()), userInfoVo.getActiveAddress(), "");

			setResult(1, new Intent().putExtra("poiItem", vo));
				finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mod_ticket_searcher_poi);

		// Must come after setContentView, because the injected views are looked up in that layout.
		ViewUtils.inject(activity);

		// Has to run before init, because init calls mapView.getMap().
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		init();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();

		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// aMap is null only on the first call, so the map listeners and the zoom are set up once.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		commonTopBarView.setTitle("地址搜索");
		commonTopBarView.setBack(true);

		adapter = new PoiAdapter(activity);
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isShowAlertDialog) {
					// Kept in the vo field so the confirm listener, which runs later, returns the
					// row that was tapped.
					vo = (PoiItem) parent.getItemAtPosition(position);

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("确认选择'" + vo.toString() + "'?");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses the same result code 1 and "poiItem" key as the home, company
							// and location shortcuts.
							setResult(1, new Intent().putExtra("poiItem", vo));
							isShowAlertDialog = false;
							finish();

							dialog.dismiss();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isShowAlertDialog = false;
							dialog.dismiss();
						}
					});
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							isShowAlertDialog = false;
						}
					});
					// The flag is set before show(), so a second tap during showing is ignored.
					isShowAlertDialog = true;
					builder.create().show();
				}

			}
		});
	}

	PoiItem vo;

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Registering this activity as location source and enabling the location layer leads the
		// map to call activate, which starts location updates.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		aMap.moveCamera(CameraUpdateFactory.zoomTo(17.296766f));

		UiSettings uiSeting = aMap.getUiSettings();
		uiSeting.setScaleControlsEnabled(false);
		uiSeting.setZoomControlsEnabled(false);
		// 监听地图移动
		aMap.setOnCameraChangeListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that carry a "keyWord" extra start a search. Clearing lp removes the 2000 m
		// bound, so the keyword is searched across cityStr.
		if (data != null && data.getStringExtra("keyWord") != null) {
			keyWord = data.getStringExtra("keyWord");

			lp = null;
			doSearchQuery();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		// Shows the current keyword. Map-drag searches set it to an empty string.
		this.keyWord_tv.setText("" + keyWord);
		showProgressDialog("正在搜索……");
		currentPage = 0;
		// cityStr is empty until the first location fix sets the city.
		query = new PoiSearch.Query(keyWord, "", cityStr);// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);

		// Location and map-drag searches are bounded to a 2000 m radius around lp. Keyword
		// searches from the other screen have lp set to null and get no bound.
		if (lp != null) {
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));
			// 设置搜索区域为以lp点为圆心，其周围2000米范围
		}
		// Runs asynchronously. The reply arrives in onPoiSearched, which also closes the progress
		// dialog.
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * poi没有搜索到数据，返回一些推荐城市的信息
	 */
	private void showSuggestCity(List<SuggestionCity> cities) {
		// Builds one line per suggested city into a single toast text.
		String infomation = "推荐城市\n";
		for (int i = 0; i < cities.size(); i++) {
			infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:" + cities.get(i).getCityCode() + "城市编码:" + cities.get(i).getAdCode() + "\n";
		}
		ToastUtil.showToast(activity, infomation, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);

	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		closeProgressDialog();
		if (rcode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Results are compared with the latest query, so a late reply to an earlier
				// search, such as one from a previous drag, is dropped.
				if (result.getQuery().equals(query)) { // 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					if (poiItems != null && poiItems.size() > 0) {

						// Clears isMove before moving the camera to the first result, so the
						// resulting onCameraChangeFinish only resets the flag instead of searching
						// again.
						isMove = false;
						LatLng lng = new LatLng(poiItems.get(0).getLatLonPoint().getLatitude(), poiItems.get(0).getLatLonPoint().getLongitude());
						aMap.moveCamera(CameraUpdateFactory.changeLatLng(lng));
						adapter.setData(poiItems);
						adapter.notifyDataSetChanged();

					} else if (suggestionCities != null && suggestionCities.size() > 0) {
						showSuggestCity(suggestionCities);
					}
				}
			} else {
				// Shown when the reply or its query is null, even though rcode is 0.
				ToastUtil.showToast(activity, getString(R.string.no_result), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
			}
		} else if (rcode == 27) {
			ToastUtil.showToast(activity, getString(R.string.error_network), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
		} else if (rcode == 32) {
			ToastUtil.showToast(activity, getString(R.string.error_key), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
		} else {
			// Any other code is shown with the number appended to the error_other text.
			ToastUtil.showToast(activity, getString(R.string.error_other) + rcode, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		if (isMove) {
			// The map centre after the drag becomes the new centre of the bounded search.
			lp = new LatLonPoint(position.target.latitude, position.target.longitude);

			// An empty keyword makes the search a nearby search around lp, not a text match.
			keyWord = "";
			doSearchQuery();
		} else {
			isMove = true;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created only once per activation and asks the "lbs" provider for updates
		// every 2000 ms or every 10 m.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 参数依次为定位provider、时间间隔（毫秒）、距离间隔（米）、定位监听者
			mAMapLocationManager.requestLocationData("lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Called after the first fix and in onPause. Because of the null check, a second call does
		// nothing more than clear the fields.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			// Passes the fix to the map so it can draw the location marker.
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点

			// The fix's address becomes the keyword, so the first search looks for that address
			// near the fix.
			keyWord = aLocation.getAddress();

			// lp is null here when a keyword search ran before the fix; otherwise the existing
			// point is updated in place.
			if (lp == null) {
				lp = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
			} else {
				lp.setLatitude(aLocation.getLatitude());
				lp.setLongitude(aLocation.getLongitude());
			}
			cityCode = aLocation.getCityCode();
			cityStr = aLocation.getCity();
			doSearchQuery();

			// Stops updates after the first fix, so later movement of the device starts no further
			// searches.
			deactivate();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location stops whenever the screen is paused.
		deactivate();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

}
