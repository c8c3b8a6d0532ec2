/*
 * Shows one bus trip, picked by the "linetimeId" intent extra, and lets the user choose boarding
 * and alighting stops before buying a ticket. onCreate reads the start and end site ids, and init
 * wires the sliding drawer and station list, calls getData and then gets the AMap. getData's
 * response fills busClassVo and linetimeSiteVOList, hands them to BusSiteAdapter, draws stations
 * and route with setMapData, and starts ThreadGetSite, which calls getSite every 30 seconds to
 * move the vehicle marker until onDestroy sets isFinish. Taps in the list change startSiteId or
 * endSiteId and redraw the map; showTicket passes those ids to BuyTicketActivity.
 */
package com.valvozo.greenbus.module.buyticket.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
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
import com.valvozo.greenbus.base.ui.MultiDirectionSlidingDrawer;
import com.valvozo.greenbus.base.utils.NetUtils;
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.module.buyticket.adapter.BusSiteAdapter;
import com.valvozo.greenbus.module.buyticket.vo.BusClassVo;
import com.valvozo.greenbus.module.my.vo.LinetimeSiteVO;
import com.valvozo.greenbus.module.user.ui.LoginActivity;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.util.ArrayList;
import java.util.List;

public class ClassTicketDetailActivity extends BaseActivity {

    @ViewInject(R.id.common_top_bar_view)
    private CommonTopBarView commonTopBarView;
    @ViewInject(R.id.show_iv)
    private ImageView showIv;
    @ViewInject(R.id.buyticket_slidingDrawer)
    private MultiDirectionSlidingDrawer mDrawer;
    @ViewInject(R.id.startTime_tv)
    private TextView startTimeTv;
    @ViewInject(R.id.endTime_tv)
    private TextView endTimeTv;
    @ViewInject(R.id.startSite_tv)
    private TextView startSiteTv;
    @ViewInject(R.id.endSite_tv)
    private TextView endSiteTv;
    @ViewInject(R.id.price_tv)
    private TextView priceTv;
    @ViewInject(R.id.site_list)
    private ListView site_list;
    @ViewInject(R.id.map)
    private MapView mapView;
    /**
     * Trip detail from the last successful getData response; stays null until then, and showTicket
     * and the list's tap handler read it.
     */
    private BusClassVo busClassVo;
    private BusSiteAdapter busSiteAdapter;

    private AMap aMap;
    /**
     * Vehicle position marker from the latest getSite response; each poll destroys the old one
     * before adding a new one.
     */
    private Marker marker;
    /**
     * Chosen boarding site id, first read from the intent (-1 when the extra is absent), then
     * replaced by list taps.
     */
    private long startSiteId;
    /**
     * Chosen alighting site id, handled the same way as startSiteId.
     */
    private long endSiteId;
    /**
     * Stations of the trip in route order; setMapData and the tap handler index into it, and
     * getData resets it to an empty list before each request.
     */
    private List<LinetimeSiteVO> linetimeSiteVOList;
    /**
     * Stop flag for the ThreadGetSite loop, set in onDestroy; the loop only checks it between
     * 30-second sleeps.
     */
    boolean isFinish = false;

    @OnClick(R.id.buy_ticket_btn)
    public void showTicket(View v) {
        // Without trip data there is no linetimeId or price to pass on, so the user only sees a
        // toast.
        if (busClassVo != null) {
            if (GreenBusApplication.getInstance().getUserInfo() == null) {
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
            // User info is read again here, so the purchase screen opens only if a user is logged
            // in at this moment; otherwise only the login screen opens.
            if (GreenBusApplication.getInstance().getUserInfo() != null) { // 已登陆
                this.startActivity(new Intent(activity, BuyTicketActivity.class).putExtra("linetimeId", busClassVo.getId())
                        .putExtra("price", busClassVo.getPrice())
                        .putExtra("startSiteId", startSiteId)
                        .putExtra("endSiteId", endSiteId)
                        .putExtra("ticketStartTime", busClassVo.getStartTime()));
            }
        } else {
            ToastUtil.showToast(activity, "班次信息获取失败！", Toast.LENGTH_LONG, Gravity.CENTER, 1, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mod_bus_buyticket_detail);
        ViewUtils.inject(this);
        // The -1 defaults reach the adapter and the purchase screen unchanged when the caller gave
        // no site ids.
        startSiteId = getIntent().getLongExtra("startSiteId", -1);
        endSiteId = getIntent().getLongExtra("endSiteId", -1);

        // The map view must get onCreate before init calls mapView.getMap().
        mapView.onCreate(savedInstanceState);
        //init aMap
        init();
        // initSlidingDrawer opens the drawer; these two lines then close it and set the matching
        // arrow, so the screen starts with the drawer closed.
        showIv.setImageResource(R.drawable.ic_show_down);
        mDrawer.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AMap's MapView needs each Activity lifecycle call forwarded to it; onPause,
        // onSaveInstanceState and onDestroy below do the same.
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 初始化界面、站点列表和AMap对象
     */
    private void init() {
        // Opens the drawer and installs the listeners that keep the arrow icon in step with the
        // drawer's state.
        initSlidingDrawer();

        commonTopBarView.setTitle("班次详情");
        commonTopBarView.setBack(true);
        busSiteAdapter = new BusSiteAdapter(this);
        site_list.setAdapter(busSiteAdapter);
        site_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LinetimeSiteVO linetimeSiteVO = (LinetimeSiteVO) parent.getItemAtPosition(position);
                //判断是切换起点还是终点
                if (linetimeSiteVO.getType() == 1) {
                    startSiteId = linetimeSiteVO.getId();
                    startSiteTv.setText(linetimeSiteVO.getName());
                    //选择的是起点站，显示起点图标
                    if (position == 0) {
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.mod_classes_start);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        startSiteTv.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        //选中中途站作为起点，显示过路站的图标
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.mod_station_pass);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        startSiteTv.setCompoundDrawables(null, null, drawable, null);
                    }
                } else {
                    endSiteId = linetimeSiteVO.getId();
                    endSiteTv.setText(linetimeSiteVO.getName());
                    //选择的是终点站，显示终点图标
                    if (position == linetimeSiteVOList.size() - 1) {
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.mod_station_end);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        endSiteTv.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        //选中中途站作为终点，显示过路站的图标
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.mod_station_pass);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        endSiteTv.setCompoundDrawables(null, null, drawable, null);
                    }
                }
                // The adapter gets the new pair of ids, and resetting the same adapter makes the
                // list redraw its rows.
                busSiteAdapter.UpdateSites(startSiteId, endSiteId);
                site_list.setAdapter(busSiteAdapter);
                if (linetimeSiteVOList != null) {
                    // Redraws the map so the boarding and alighting markers follow the new choice;
                    // busClassVo is used here without a null check.
                    setMapData(busClassVo.getXyStr());
                }
            }
        });

        // The request is sent before aMap is assigned below; the map code in its response handler
        // relies on running after this block.
        getData();
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSeting = aMap.getUiSettings();
            uiSeting.setScaleControlsEnabled(false);
            uiSeting.setZoomControlsEnabled(false);
            // The zoom level is fixed; the camera target is set later by setMapData and getSite.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17.296766f));
        }

    }

    private void getSite() {
        // A missing "linetimeId" extra leaves no Long to unbox here, and the cast then fails.
        long linetimeId = (Long) getIntent().getExtras().get("linetimeId");
        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 sends each poll to the network instead of repeating a cached
        // position.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST,
                GreenBusConfig.BASE.URL_LineTimePosition + "linetimeId=" + linetimeId,
                null,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ResponseVo<String> responseVo = JSON.parseObject(responseInfo.result, new TypeReference<ResponseVo<String>>() {
                        });
                        if (responseVo.isSuccess()) {
                            // 数据格式为 "经度,纬度"
                            String lonLat = responseVo.getData();
                            if (lonLat != null && lonLat.contains(",")) {
                                String[] ll = lonLat.split(",");
                                // Only a string with exactly two comma-separated parts is used;
                                // any other shape leaves the map as it was.
                                if (ll != null && ll.length == 2) {
                                    double lon = Double.parseDouble(ll[0]);
                                    double lat = Double.parseDouble(ll[1]);
                                    LatLng m = new LatLng(lat, lon);
                                    // Each poll recenters the camera on the vehicle, overriding
                                    // the station focus that setMapData set.
                                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(m));
                                    MarkerOptions markerOptions = new MarkerOptions().position(m).draggable(true);
                                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_launcher_end_location));
                                    // 移除上一次的位置标记
                                    if (marker != null) {
                                        marker.destroy();
                                    }
                                    marker = aMap.addMarker(markerOptions);
                                }
                            }
                        }
                    }

                    // Failed polls are dropped, and the next loop pass 30 seconds later tries
                    // again.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * @方法说明：获取班次详情
     */
    private void getData() {
        // Starting with an empty list means setMapData and the adapter get a list even when the
        // response carries no sites.
        linetimeSiteVOList = new ArrayList<LinetimeSiteVO>();
        long linetimeId = (Long) getIntent().getExtras().get("linetimeId");
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.POST,
                GreenBusConfig.BASE.URL_LineTimeDetail + "linetimeId=" + linetimeId, null,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        ClassTicketDetailActivity.this.showProgressDialog("加载中……");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ClassTicketDetailActivity.this.closeProgressDialog();
                        ResponseVo<BusClassVo> responseVo = JSON.parseObject(responseInfo.result, new TypeReference<ResponseVo<BusClassVo>>() {
                        });
                        if (responseVo.isSuccess()) {
                            busClassVo = responseVo.getData();
                            // A successful response with no data returns here, so the adapter, the
                            // map and position polling are left alone.
                            if (busClassVo == null) {
                                return;
                            }
                            // Concatenating with "" turns each value, null included, into text; a
                            // null start time shows as "null".
                            startTimeTv.setText("" + busClassVo.getStartTime());
                            endTimeTv.setText("" + busClassVo.getEndTime());
                            startSiteTv.setText("" + busClassVo.getStartSite());
                            endSiteTv.setText("" + busClassVo.getEndSite());
                            priceTv.setText("" + busClassVo.getPrice());
                            if (busClassVo.getSiteStr() != null && busClassVo.getSiteStr().size() > 0) {
                                // The list is replaced only when the response holds at least one
                                // site; otherwise it stays empty.
                                linetimeSiteVOList = busClassVo.getSiteStr();
                            }
                        } else {
                            // After an error toast the code still goes on below and hands the list
                            // to the adapter.
                            ToastUtil.showToast(activity, responseVo.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                        }
                        if (linetimeSiteVOList != null) {
                            busSiteAdapter.setData(linetimeSiteVOList, startSiteId, endSiteId);
                            busSiteAdapter.notifyDataSetChanged();
                            // busClassVo may be null after an error response, and then only
                            // station markers are drawn, without the route line.
                            setMapData(busClassVo == null ? null : busClassVo.getXyStr());
                            // Polling starts once per getData call and runs until isFinish is set.
                            new Thread(new ThreadGetSite()).start();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ClassTicketDetailActivity.this.closeProgressDialog();
                        NetUtils.fial(activity, error);
                    }
                });

    }

    private void initSlidingDrawer() {
        // Starting open, then being closed in onCreate, leaves the listeners in place for later
        // drags.
        mDrawer.open();
        showIv.setImageResource(R.drawable.ic_show_up);
        mDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                showIv.setImageResource(R.drawable.ic_show_up);
            }
        });
        mDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                showIv.setImageResource(R.drawable.ic_show_down);
            }
        });

    }

    /**
     * 设置站点信息
     *
     * @param xyStr 线路轨迹点
     */
    private void setMapData(List<LinetimeSiteVO> xyStr) {

        //绘制地图上的站点信息
        int len = linetimeSiteVOList.size();
        // Clearing also removes the vehicle marker, which comes back with the next getSite poll.
        aMap.clear();// 清除所有
        for (int i = 0; i < len; i++) {
            LatLng latLng = new LatLng(linetimeSiteVOList.get(i).getLatitude(), linetimeSiteVOList.get(i).getLongitude());
            MarkerOptions markerOption = new MarkerOptions().position(latLng).
                    title("" + linetimeSiteVOList.get(i).getName()).draggable(false);
            // The icon order is boarding stop, alighting stop, first station, last station, then
            // the plain icon. With 6 stations, startSiteIndex 2 and endSiteIndex 4: i=0 start
            // icon, i=2 up icon, i=4 down icon, i=5 end icon, i=1 and i=3 plain icon.
            if (i == busSiteAdapter.startSiteIndex) {
                // The loop runs in route order, so this move to the boarding stop overrides the
                // earlier move to station 0.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));//将聚焦点放到上车点
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_up));

            } else if (i == busSiteAdapter.endSiteIndex) {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_down));
            } else if (i == 0) {
                // The first station is the camera target only when it is not the boarding stop; a
                // later boarding stop moves the camera again.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));//将聚焦点放到起始点
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_start));
            } else if (i == len - 1) {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_end));
            } else if (linetimeSiteVOList.get(i).getType() == 1) { //画地图标记markerOption

                // Both of the last branches use the same icon, so the station type does not change
                // how a middle station looks.
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_press));
            } else {
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_press));
            }
            aMap.addMarker(markerOption);
        }
        //绘制线段
        if (xyStr != null && xyStr.size() > 0) {
            List<LatLng> lls = new ArrayList<>();
            for (int i = 0; i < xyStr.size(); i++) {
                LatLng latLng = new LatLng(xyStr.get(i).getLatitude(), xyStr.get(i).getLongitude());
                lls.add(latLng);
            }
            aMap.addPolyline(new PolylineOptions().addAll(lls).color(Color.BLUE).width(3));                //路线
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the map view is destroyed, but a sleeping poll thread only sees
        // it after its 30-second sleep ends.
        isFinish = true;
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 定时更新车辆位置，直到界面销毁
     */
    class ThreadGetSite implements Runnable {

        @Override
        public void run() {
            // Each pass polls at once and then sleeps 30000 ms, so the first position request goes
            // out right after the trip detail loads.
            while (!isFinish) {
                try {
                    getSite();
                    Thread.sleep(30000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
