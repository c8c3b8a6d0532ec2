/*
 * Shows the details of one bought ticket. It takes the ticket passed in the launching Intent and
 * fills the ride fields at once, then POSTs to a detail endpoint and uses the reply to fill the
 * vehicle and driver fields, the stop list and the map. Control runs onCreate → init → getData.
 * The request callback works out the boarding and alighting stop ids, hands the stops to the
 * adapter and then calls setMapData, which reads the stop indexes the adapter holds.
 * linetimeSiteVOList and classTicketVo are shared by that callback, setMapData and the e-ticket
 * button, and the map view is passed each lifecycle call.
 */
package com.valvozo.greenbus.module.takebus.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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
import com.valvozo.greenbus.GreenBusConfig;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.BaseActivity;
import com.valvozo.greenbus.base.ui.CommonTopBarView;
import com.valvozo.greenbus.base.ui.MultiDirectionSlidingDrawer;
import com.valvozo.greenbus.base.utils.NetUtils;
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.module.buyticket.adapter.BusSiteAdapter;
import com.valvozo.greenbus.module.my.vo.LinetimeSiteVO;
import com.valvozo.greenbus.module.my.vo.MyTicketVo;
import com.valvozo.greenbus.module.takebus.vo.ClassTicketVo;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.util.ArrayList;
import java.util.List;

public class TicketDetailActivity extends BaseActivity {
    /**
     * Ticket read from the "myTicketVo" extra; it supplies the text shown before the reply and
     * every request parameter.
     */
    MyTicketVo myTicketVo;
    @ViewInject(R.id.map)//地图
    private MapView mapView;
    @ViewInject(R.id.common_top_bar_view)
    private CommonTopBarView commonTopBarView;
    @ViewInject(R.id.mod_ticket_slidingdrawer)
    private MultiDirectionSlidingDrawer mDrawer;
    @ViewInject(R.id.show_iv)
    private ImageView showIv;
    @ViewInject(R.id.startSite_tv)
    TextView startSiteTv;
    @ViewInject(R.id.endSite_tv)
    TextView endSiteTv;
    @ViewInject(R.id.startTime_tv)
    TextView startTimeTv;
    @ViewInject(R.id.endTime_tv)
    TextView endTimeTv;
    @ViewInject(R.id.date_tv)
    TextView dateTv;
    /**
     * Stops of the line. getData sets it to an empty list, and a successful reply with at least
     * one stop replaces it.
     */
    private List<LinetimeSiteVO> linetimeSiteVOList;
    @ViewInject(R.id.site_list)
    private ListView site_list;
    /**地图对象**/
    private AMap aMap;
    @ViewInject(R.id.time_tv)
    TextView timeTv;
    @ViewInject(R.id.carNo_tv)
    TextView carNoTv;//车牌号
    @ViewInject(R.id.car_tv)
    TextView carTv;//车辆信息
    @ViewInject(R.id.driver_tv)
    TextView driverTv;//司机姓名
    private BusSiteAdapter classTicketAdapter;
    /**
     * Ids of the stops whose names match the ticket's boarding and alighting stop names; they stay
     * 0 when no name matches.
     */
    private long startSiteId;
    private long endSiteId;
    /**
     * Detail data from the reply; it stays null until a successful reply with data arrives.
     */
    private ClassTicketVo classTicketVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mod_ticket_detail);
        // Injection must follow setContentView so the annotated fields resolve against this
        // layout, and it must come before any of those fields is used.
        ViewUtils.inject(this);
        // The map view needs onCreate with the saved state before init reads its map.
        mapView.onCreate(savedInstanceState);
        // getExtras() is dereferenced directly, so the launcher must supply extras, and the value
        // under this key must be a MyTicketVo.
        myTicketVo = (MyTicketVo) getIntent().getExtras().getSerializable("myTicketVo");
        //初始化数据
        init();
        // Leaves the screen with the drawer closed and its arrow pointing down, after init has
        // opened the drawer and registered its listeners.
        showIv.setImageResource(R.drawable.ic_show_down);
        mDrawer.close();
    }

    @OnClick(R.id.eticket_btn)
    private void showEticket(View view) {
        // Tapping before the detail reply has set classTicketVo does nothing; afterwards
        // ElectronicTicketActivity receives that object.
        Intent intent=new Intent(this,ElectronicTicketActivity.class);
        if(classTicketVo!=null){
            intent.putExtra("classTicketVo",classTicketVo);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback is forwarded to the map view, which needs them to manage its own
        // state.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    //初始化界面及其他
    private void init() {
        initSlidingDrawer();
        commonTopBarView.setTitle("车票详情");
        commonTopBarView.setBack(true);
        classTicketAdapter = new BusSiteAdapter(this);
        site_list.setAdapter(classTicketAdapter);

        // This only sends the request. The map is set up below, and setMapData, called from the
        // reply handler, relies on aMap being set by then.
        getData();


        // aMap starts null, so the map is fetched and configured once, with scale and zoom
        // controls hidden and a fixed default zoom.
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSeting = aMap.getUiSettings();
            uiSeting.setScaleControlsEnabled(false);
            uiSeting.setZoomControlsEnabled(false);
            //设置地图默认大小
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17.296766f));
        }
    }

    //我的购票车票详情数据
    private void getData() {
        // A fresh empty list means the code below never sees a null list, even when no ticket was
        // passed or the reply has no stops.
        linetimeSiteVOList = new ArrayList<>();
        // With no ticket, nothing is filled in and no request is sent.
        if (myTicketVo != null) {
            String ticketId = myTicketVo.getId();//车票id
            long linetimeId = myTicketVo.getLinetimeId();//线路id
            String startSite = myTicketVo.getTicketStartSite();//上车站点
            String endSite = myTicketVo.getTicketEndSite();//下车站点
            String startTime = myTicketVo.getTicketStartTime();//开始搭乘时间
            String endTime = myTicketVo.getTicketEndTime();//结束搭乘时间
            String ticketDate = myTicketVo.getTicketDate();//搭乘日期
            // Appending "" turns a null value into the text "null" instead of passing null to
            // setText.
            startTimeTv.setText(startTime + "");
            endTimeTv.setText(endTime + "");
            dateTv.setText(ticketDate + "");
            startSiteTv.setText(startSite + "");
            endSiteTv.setText(endSite + "");
            Drawable drawable;
            Drawable drawable2;
            // The boarding stop gets the start icon when it equals getStartSite(), and the pass
            // icon otherwise. getStartSite() must be non-null, since equals is called on it.
            if(myTicketVo.getStartSite().equals(startSite + "")){
                drawable = activity.getResources().getDrawable(R.drawable.mod_classes_start);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                        .getMinimumHeight());
                startSiteTv.setCompoundDrawables(null, null, drawable, null);
            }else {
                drawable2 = activity.getResources().getDrawable(R.drawable.mod_station_pass);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2
                        .getMinimumHeight());
                startSiteTv.setCompoundDrawables(null, null, drawable2, null);
            }
            // The same rule applies to the alighting stop, compared with getEndSite(), choosing
            // between the end icon and the pass icon.
            if(myTicketVo.getEndSite().equals(endSite + "")){
                drawable = activity.getResources().getDrawable(R.drawable.mod_station_end);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                        .getMinimumHeight());
                endSiteTv.setCompoundDrawables(null, null, drawable, null);
            }else {
                drawable2 = activity.getResources().getDrawable(R.drawable.mod_station_pass);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2
                        .getMinimumHeight());
                endSiteTv.setCompoundDrawables(null, null, drawable2, null);
            }
            // The query string is built by hand: names, times and date go through Uri.encode,
            // while both ids are appended raw. It is sent as a POST with no body parameters.
            String url=GreenBusConfig.BASE.URL_TicketLineTimeDetail + "ticketId=" + ticketId + "&linetimeId=" + linetimeId +
                    "&startSite=" + Uri.encode(startSite) + "&endSite=" + Uri.encode(endSite) + "&startTime=" + Uri.encode(startTime) + "&endTime=" +
                    Uri.encode(endTime) + "&ticketDate=" + Uri.encode(ticketDate);
            HttpUtils http = new HttpUtils();
            // A cache expiry of 0 keeps xUtils from answering with a cached reply, so each visit
            // fetches fresh data.
            http.configCurrentHttpCacheExpiry(0);
            http.send(HttpRequest.HttpMethod.POST, url, null, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    // The progress dialog opened here is closed in both onSuccess and onFailure.
                    showProgressDialog("加载中……");
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    closeProgressDialog();
                    // The TypeReference keeps the generic ClassTicketVo type, so getData() returns
                    // a typed object.
                    ResponseVo<ClassTicketVo> result = JSON.parseObject(responseInfo.result, new TypeReference<ResponseVo<ClassTicketVo>>() {
                    });
                    if (result.isSuccess()) {
                        classTicketVo = result.getData();
                        // With no data, nothing below runs, leaving the stop list and the map
                        // empty.
                        if (classTicketVo == null)
                            return;
                        timeTv.setText("" + classTicketVo.getStartTime());
                        carNoTv.setText("" + classTicketVo.getCarNo());
                        carTv.setText("" + classTicketVo.getCar());
                        driverTv.setText("" + classTicketVo.getDriver());
                        if (classTicketVo.getSiteStr() != null && classTicketVo.getSiteStr().size() > 0) {
                            linetimeSiteVOList = classTicketVo.getSiteStr();
                        }
                    } else {
                        // On a failed result classTicketVo keeps its earlier value, which is null
                        // on first load, so the block below is skipped.
                        ToastUtil.showToast(activity,"" + result.getMessage(),Toast.LENGTH_LONG, Gravity.CENTER,0,0);
                    }
                    if (linetimeSiteVOList != null && classTicketVo != null) {

                        // Stops are matched by name. Because of the else-if, one stop cannot set
                        // both ids, and if a name appears twice the later stop wins. The ids are
                        // cast to int when stored on classTicketVo.
                        for (int i = 0; i < linetimeSiteVOList.size(); i++) {
                            LinetimeSiteVO lvo = linetimeSiteVOList.get(i);
                            if (myTicketVo.getTicketStartSite().equals(lvo.getName() + "")) {
                                startSiteId = lvo.getId();
                                classTicketVo.setTicketStartLinetimeSiteId((int) startSiteId);
                            } else if (myTicketVo.getTicketEndSite().equals(lvo.getName() + "")) {
                                endSiteId = lvo.getId();
                                classTicketVo.setTicketEndLinetimeSiteId((int) endSiteId);
                            }
                        }
                        // setData must come before setMapData, because setMapData reads the
                        // adapter's startSiteIndex and endSiteIndex.
                        classTicketAdapter.setData(linetimeSiteVOList, startSiteId, endSiteId);
                        classTicketAdapter.notifyDataSetChanged();
                        // The route points in getXyStr() draw the line; the markers come from the
                        // stop list.
                        setMapData(classTicketVo.getXyStr());
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    closeProgressDialog();
                    NetUtils.fial(activity, error);
                }
            });
        }
    }


    /**
     * 为地图添加标记
     *
     * @param xyStr 线路坐标点
     */
    private void setMapData(List<LinetimeSiteVO> xyStr) {
        MarkerOptions marker;
        // Markers are built from the linetimeSiteVOList field, not from the parameter, which only
        // feeds the polyline.
        int count = linetimeSiteVOList.size();
        // Clearing first removes markers and lines from any earlier call before redrawing.
        aMap.clear();
        for (int i = 0; i < count; i++) {
            LatLng latLng = new LatLng(linetimeSiteVOList.get(i).getLatitude(), linetimeSiteVOList.get(i).getLongitude());
            marker = new MarkerOptions().position(latLng).title(linetimeSiteVOList.get(i).getName() + "").draggable(false);
            // Icon priority is boarding, then alighting, then first, then last, then any other
            // stop. With 5 stops, boarding at 2 and alighting at 3, the camera first moves to stop
            // 0 and then to stop 2, so the boarding stop ends up centred. If no index matches, the
            // view stays on stop 0.
            if (i == classTicketAdapter.startSiteIndex) {//当前上车站点——使地图居中显示
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_up));
            } else if (i == classTicketAdapter.endSiteIndex) {
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_down));
            } else if (i == 0) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_start));
            } else if (i == count - 1) {
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_end));
            } else {
                if (linetimeSiteVOList.get(i).getType() == 1) {
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_press));
                } else {
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_press));
                }
            }
            aMap.addMarker(marker);
        }

        // The route is drawn as a blue polyline of width 3, and only when at least one point came
        // back.
        if (xyStr != null && xyStr.size() > 0) {
            List<LatLng> latLngs = new ArrayList<>();
            for (int i = 0; i < xyStr.size(); i++) {
                latLngs.add(new LatLng(xyStr.get(i).getLatitude(), xyStr.get(i).getLongitude()));
            }
            aMap.addPolyline((new PolylineOptions().addAll(latLngs).color(Color.BLUE).width(3)));//绘制线路
        }

    }

    /**
     * 初始化滑动抽屉
     */
    private void initSlidingDrawer() {
        // The arrow is set by hand here because the listeners are attached only after this open;
        // from then on they keep the arrow in step with each open and close.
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

}
