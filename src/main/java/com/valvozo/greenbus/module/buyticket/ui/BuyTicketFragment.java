/*
 * Shows the ticket-buying home tab: the user picks start and end points through PoiSearchActivity
 * and launches a search, and a pull-to-refresh list shows one of two data sets. When logged in, it
 * shows the user's frequent trips, fetched by user id. When not logged in, it shows nearby trips,
 * fetched from the device's AMap location. isLogin chooses the mode: CheckLogin sets it from the
 * app's stored user info and login timeout, and init and getDate build the matching adapter and
 * start lineTimeDate or initLocation; pull-to-refresh reruns getDate. The location listener calls
 * nearbyLinetimesDate on each fix, while a Handler timeout stops location and ends the refresh
 * after timeOut seconds; onDestroy cancels that timeout and releases the location manager.
 */
package com.valvozo.greenbus.module.buyticket.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.PoiItem;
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
import com.valvozo.greenbus.module.buyticket.adapter.SearchAdapter;
import com.valvozo.greenbus.module.buyticket.adapter.TicketAdapter;
import com.valvozo.greenbus.module.buyticket.vo.SearchCommonVo;
import com.valvozo.greenbus.module.buyticket.vo.TicketVo;
import com.valvozo.greenbus.module.user.ui.LoginActivity;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps both result lists and both adapters as fields, but only one adapter is bound to list_view
 * at a time, chosen by isLogin.
 */
public class BuyTicketFragment extends BaseFragment {

    @ViewInject(R.id.common_top_bar_view)
    private CommonTopBarView commonTopBarView;
    @ViewInject(R.id.search_btn)
    private Button search_Btn;

    @ViewInject(R.id.start_iv)
    private ImageView start_iv;
    @ViewInject(R.id.start_tv)
    private TextView startTv;// 起点站

    @ViewInject(R.id.end_iv)
    private ImageView end_iv;
    @ViewInject(R.id.end_tv)
    private TextView endTv;// 终点站

    @ViewInject(R.id.list_view)
    private XListView list_view;

    private TicketAdapter adapter;

    private SearchAdapter searchAdapter;

    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;

    /**
     * Start point chosen in PoiSearchActivity; null until picked or after start_clean, and passed
     * to the search screen as it stands, null included.
     */
    private PoiItem poiItemStart;
    private PoiItem poiItemEnd;

    @ViewInject(R.id.iv_nodata)
    private ImageView iv_nodata;

    /**
     * Frequent trips from the last lineTimeDate response; reset to an empty list at each request,
     * so a server-side failure leaves it empty and shows the no-data image.
     */
    private List<TicketVo> list;
    /**
     * Nearby trips from the last nearbyLinetimesDate response, reset to an empty list at each
     * request in the same way.
     */
    private List<SearchCommonVo> searchCommonVoList;
    // 定位器
    private LocationManagerProxy aMapLocManager = null;
    private AMapLocation aMapLocation;
    /**
     * Last fix coordinates, boxed and null until the first location callback; nearbyLinetimesDate
     * is only called after the listener has set them.
     */
    Double geoLat;
    Double geoLng;
    /**
     * Created with the fragment; it carries only the location timeout runnable, so
     * removeCallbacksAndMessages(null) clears exactly that timeout.
     */
    private Handler handler = new Handler();
    /**
     * Location interval in seconds; multiplied by 1000, so 300 becomes the 300000 minimum-time
     * argument of requestLocationData.
     */
    int time = 300;
    /**
     * Seconds before initLocation gives up; 12 becomes a 12000 ms delay for the stop runnable.
     */
    int timeOut = 12;

    /**
     * Only the AMapLocation callback does work; the plain Location and provider callbacks are
     * empty.
     */
    AMapLocationListener aMapLocationlistener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(Location arg0) {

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
        public void onLocationChanged(AMapLocation aLocation) {
            // Each non-null fix stores the coordinates and fires a new nearby request, so every
            // update delivered before stopLocation reloads the list.
            if (aLocation != null) {
                aMapLocation = aLocation;
                geoLat = aLocation.getLatitude();
                geoLng = aLocation.getLongitude();
                nearbyLinetimesDate();

            }
        }

    };
    /**
     * 判断是否登陆的标示，true代表已登陆，false代表未登陆
     */
    boolean isLogin = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mod_tab_buyticket_home,
                container, false);
        // Injection must come before init, which uses the annotated views; it also binds the
        // @OnClick methods below.
        ViewUtils.inject(this, view);

        // Sets isLogin before onViewCreated calls init, so init builds the matching adapter; the
        // reload inside CheckLogin only runs here if activity is already set and the state
        // changed.
        CheckLogin();

        return view;
    }

    @OnClick(value = R.id.start_tv)
    private void startPoi(View textView) {// 起点站

        // Request code 1 marks the start point; onActivityResult uses it to pick which field
        // receives the chosen PoiItem.
        Intent intent = new Intent(activity, PoiSearchActivity.class);
        startActivityForResult(intent, 1);

    }

    @OnClick(value = R.id.end_tv)
    private void endPoi(View textView) {// 终点站

        Intent intent = new Intent(activity, PoiSearchActivity.class);
        // Request code 2 routes the chosen PoiItem to the end point.
        startActivityForResult(intent, 2);

    }

    @OnClick(value = R.id.start_iv)
    public void start_clean(View v) {

        // Text and PoiItem are cleared together, so the search button's check fails for this side
        // until a new point is chosen.
        start_iv.setVisibility(View.GONE);
        startTv.setText("");
        poiItemStart = null;

    }

    @OnClick(value = R.id.end_iv)
    public void end_clean(View v) {

        end_iv.setVisibility(View.GONE);
        endTv.setText("");
        poiItemEnd = null;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only result code 1 with a non-null poiItem extra; any other result leaves the
        // current start point unchanged. Appending "" makes a null title display as the text null.
        if (requestCode == 1 && resultCode == 1
                && data.getParcelableExtra("poiItem") != null) {

            poiItemStart = data.getParcelableExtra("poiItem");
            startTv.setText(poiItemStart.getTitle() + "");

            start_iv.setVisibility(View.VISIBLE);
        }

        if (requestCode == 2 && resultCode == 1
                && data.getParcelableExtra("poiItem") != null) {

            poiItemEnd = data.getParcelableExtra("poiItem");

            endTv.setText(poiItemEnd.getTitle() + "");

            end_iv.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity is assigned here, after onCreateView, so CheckLogin's reload guard and all
        // later requests use this reference.
        this.activity = getActivity();
        init();
    }

    private void init() {

        commonTopBarView.setTitle(R.string.mod_home_buyticket);
        search_Btn.setOnClickListener(onClickListener);

        // The adapter and tip label follow the isLogin value that CheckLogin left; item clicks and
        // the two loaders rely on the bound adapter matching that mode.
        if (isLogin) {

            adapter = new TicketAdapter(activity);
            list_view.setAdapter(adapter);
            tv_tip.setText("常用班次");
        } else {

            searchAdapter = new SearchAdapter(activity);
            list_view.setAdapter(searchAdapter);
            tv_tip.setText("附近班次");

        }

        // Pull-to-refresh reruns getDate, which rechecks user info and rebuilds the adapter before
        // loading.
        list_view.setPullRefreshEnable(true);
        list_view.setFooterDividersEnabled(false);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows are cast to TicketVo only in logged-in mode; otherwise a tap opens
                // LoginActivity from the host activity with request code 1, so the result goes to
                // the activity rather than this fragment's onActivityResult.
                if (isLogin) {
                    TicketVo ticketVo = (TicketVo) parent
                            .getItemAtPosition(position);
                    Intent intent = new Intent(activity,
                            ClassTicketDetailActivity.class);
                    // The detail screen receives the start site, end site and linetime ids of the
                    // tapped trip.
                    intent.putExtra("startSiteId",
                            ticketVo.getTicketStartLinetimeSiteId());
                    intent.putExtra("endSiteId",
                            ticketVo.getTicketEndLinetimeSiteId());
                    intent.putExtra("linetimeId", ticketVo.getLinetimeId());
                    activity.startActivity(intent);
                } else {
                    activity.startActivityForResult(new Intent(activity,
                            LoginActivity.class), 1);
                }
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

        // Starts the first load; later loads come from pull-to-refresh or from CheckLogin when the
        // login state flips.
        if (isLogin) {

            lineTimeDate();
        } else {
            initLocation();
        }

    }

    /**
     * Recomputes isLogin from scratch: it is true only when user info exists and CheckLoginTimeOut
     * returns false. For example, stored info with an expired login gives false and shows the
     * dialog, whose confirm button starts LoginActivity with request code 1.
     */
    public void CheckLogin() {
        // Saved so a repeated call that ends in the same state does not trigger a reload.
        boolean wasLogin = isLogin;
        isLogin = false;
        if (GreenBusApplication.getInstance().getUserInfo() != null) {
            if (GreenBusApplication.getInstance().CheckLoginTimeOut()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setMessage("登录已失效，请重新登录！");

                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getActivity().startActivityForResult(
                                new Intent(getActivity(),
                                        LoginActivity.class), 1);
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                isLogin = true;
            }

        }

        // Reloads only once activity is set and the state actually flipped, e.g. from true to
        // false after a timeout.
        if (activity != null && wasLogin != isLogin) {
            getDate();
        }
    }

    /**
     * Unlike CheckLogin, this picks the mode from user info alone, without the timeout check. It
     * then replaces the adapter, so rows of the other type are dropped before loading.
     */
    public void getDate() {

        if (GreenBusApplication.getInstance().getUserInfo() != null) {

            isLogin = true;

            adapter = new TicketAdapter(activity);
            list_view.setAdapter(adapter);
            tv_tip.setText("常用班次");
            lineTimeDate();
        } else {
            isLogin = false;

            searchAdapter = new SearchAdapter(activity);
            list_view.setAdapter(searchAdapter);
            tv_tip.setText("附近班次");

            initLocation();
        }

    }

    private void getMore() {


    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.search_btn) {

                // Search needs at least one side with both visible text and a chosen PoiItem. For
                // example, if only an end point is chosen, the first clause passes and
                // poiItemStart is sent as a null extra.
                if ((!TextUtils.isEmpty(endTv.getText().toString()) && poiItemEnd != null)
                        || (!TextUtils.isEmpty(startTv.getText().toString()) && poiItemStart != null)) {

                    Intent intent = new Intent(getActivity(),
                            TicketSearchMainActivity.class);
                    intent.putExtra("poiItemStart", poiItemStart);
                    intent.putExtra("poiItemEnd", poiItemEnd);

                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "请输入搜索地址", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    };

    private void lineTimeDate() {
        list = new ArrayList<TicketVo>();
        // Requires stored user info, which holds on both callers' logged-in paths; the id is
        // appended as a query parameter to the base URL.
        long userId = GreenBusApplication.getInstance().getUserInfo().getId();
        String url = GreenBusConfig.BASE.URL_LineTime
                + "userId=" + userId;
        HttpUtils http = new HttpUtils();
        // Cache expiry 0 keeps xUtils from answering from its HTTP cache, so each refresh reaches
        // the server.
        http.configCurrentHttpCacheExpiry(0);// 缓存过期时间设为0
        // POST with no body: all parameters travel in the URL.
        http.send(HttpRequest.HttpMethod.POST, url, null,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                        showProgressDialog("加载中……");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        closeProgressDialog();
                        ResponseVo<List<TicketVo>> rVo = JSON.parseObject(
                                responseInfo.result,
                                new TypeReference<ResponseVo<List<TicketVo>>>() {
                                });

                        // On a server-side failure, list stays the empty list created above and
                        // the no-data image shows; a null data field also counts as empty.
                        if (rVo.isSuccess()) {

                            list = rVo.getData();
                        } else {
                            ToastUtil.showToast(activity, rVo.getMessage(),
                                    Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                        }
                        if (list == null || list.size() == 0) {
                            iv_nodata.setVisibility(View.VISIBLE);
                        } else {
                            iv_nodata.setVisibility(View.GONE);
                        }
                        // Ends the refresh spinner and keeps load-more off after every successful
                        // response.
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                        list_view.setRefreshTime("刚刚");
                        list_view.stopRefresh();
                        list_view.setPullLoadEnable(false);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeProgressDialog();
                        // The network error is reported only while the fragment is visible, but
                        // the refresh spinner is stopped in every case.
                        if (BuyTicketFragment.this.isVisible()) {
                            NetUtils.fial(activity, error);
                        }
                        list_view.stopRefresh();
                        list_view.setPullLoadEnable(false);
                    }
                });

    }

    private void nearbyLinetimesDate() {

        searchCommonVoList = new ArrayList<SearchCommonVo>();
        // Coordinates come from the latest fix; longitude is sent before latitude as two query
        // parameters.
        String url = GreenBusConfig.BASE.URL_nearbyLinetimes
                + "longitude=" + geoLng + "&latitude=" + geoLat;
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);// 缓存过期时间设为0
        http.send(HttpRequest.HttpMethod.POST, url, null,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                        showProgressDialog("加载中……");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        closeProgressDialog();
                        ResponseVo<List<SearchCommonVo>> rVo = JSON
                                .parseObject(
                                        responseInfo.result,
                                        new TypeReference<ResponseVo<List<SearchCommonVo>>>() {
                                        });

                        if (rVo.isSuccess()) {

                            searchCommonVoList = rVo.getData();
                        } else {
                            ToastUtil.showToast(activity, rVo.getMessage(),
                                    Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                        }
                        if (searchCommonVoList == null
                                || searchCommonVoList.size() == 0) {
                            iv_nodata.setVisibility(View.VISIBLE);
                        } else {
                            iv_nodata.setVisibility(View.GONE);
                        }
                        // Fills searchAdapter, the adapter bound in logged-out mode by init or
                        // getDate.
                        searchAdapter.setData(searchCommonVoList);
                        searchAdapter.notifyDataSetChanged();
                        list_view.setRefreshTime("刚刚");
                        list_view.stopRefresh();
                        list_view.setPullLoadEnable(false);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeProgressDialog();
                        if (BuyTicketFragment.this.isVisible()) {
                            NetUtils.fial(activity, error);
                        }
                        list_view.stopRefresh();
                        list_view.setPullLoadEnable(false);
                    }
                });

    }

    private void initLocation() {
        // 再次刷新时取消上一次的超时，以新的定位请求计时
        handler.removeCallbacksAndMessages(null);
        // A manager is fetched on each call; stopLocation later tears down whichever instance the
        // field holds.
        aMapLocManager = LocationManagerProxy.getInstance(activity);
        // Requests the "lbs" provider with the interval from time and a distance argument of 1000;
        // each fix goes to aMapLocationlistener.
        aMapLocManager.requestLocationData("lbs",
                time * 1000, 1000, aMapLocationlistener);
        // 超时后停止定位并结束刷新状态
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs timeOut seconds after the request whether or not a fix arrived, stopping
                // updates and ending any pending refresh.
                stopLocation();
                list_view.setRefreshTime("刚刚");
                list_view.stopRefresh();
                list_view.setPullLoadEnable(false);
            }
        }, timeOut * 1000);
    }

    @Override
    public void onDestroy() {
        // 离开时取消定位超时和定位监听
        handler.removeCallbacksAndMessages(null);
        // Runs after the handler is cleared, so the timeout cannot fire on the destroyed fragment.
        stopLocation();
        super.onDestroy();
    }

    /** 停止定位并释放定位器 */
    private void stopLocation() {
        // The null check plus the reset below make a second call, e.g. timeout then onDestroy, do
        // nothing.
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(aMapLocationlistener);
            aMapLocManager.destroy();
        }
        aMapLocManager = null;
    }

}
