/*
 * Shows the details of one bus trip and lets a logged-in user sign up for it. The trip is chosen
 * by the Long "linetimeId" extra of the launching intent. onCreate injects the views, forwards
 * creation to the MapView, then calls init, which sets up the drawer and site list, starts the
 * detail request and configures the map. The detail callback fills the labels, sets the enroll
 * button's state and handler, builds a start/end site list and draws it on the map. A successful
 * sign-up returns result code 2 and closes the screen.
 */
package com.valvozo.greenbus.module.buyticket.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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
import com.valvozo.greenbus.module.my.vo.MyOrderVo;
import com.valvozo.greenbus.module.user.ui.LoginActivity;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.util.ArrayList;
import java.util.List;

public class ClassEnrollDetailActivity extends BaseActivity {
    @ViewInject(R.id.common_top_bar_view)
    private CommonTopBarView commonTopBarView;

    @ViewInject(R.id.site_list)
    private ListView site_list;

    @ViewInject(R.id.startTime_tv)
    private TextView startTime_tv;

    @ViewInject(R.id.startSiteName_tv)
    private TextView startSiteName_tv;

    @ViewInject(R.id.endSiteName_tv)
    private TextView endSiteName_tv;

    @ViewInject(R.id.enroll_btn)
    private Button enroll_btn;

    @ViewInject(R.id.map)
    private MapView mapView;

    /**
     * Obtained from mapView in init; setMapData clears and redraws it whenever detail data
     * arrives.
     */
    private AMap aMap;

    @ViewInject(R.id.enroll_slidingdrawer)
    private MultiDirectionSlidingDrawer mDrawer;

    @ViewInject(R.id.show_iv)
    private ImageView showIv;
    @ViewInject(R.id.lauchNums)
    private TextView lauchNums;
    @ViewInject(R.id.openNum_tv)
    private TextView openNumTv;
    /**
     * Shows linetimeSiteVOList; it is filled only by the detail callback, so it stays empty until
     * the request succeeds.
     */
    private BusSiteAdapter busSiteAdapter;

    /**
     * Detail of the trip from the detail request; stays null until a successful response carries
     * data.
     */
    private MyOrderVo busClassVo;

    /**
     * Bound by the xUtils annotation; the detail callback later replaces this button's click
     * listener with its own, so this handler only serves taps made before that response arrives.
     */
    @OnClick(R.id.enroll_btn)
    public void enroll_btn(View view){
        // A logged-out user is sent to login and no request is made; the second check still sees
        // no user, so they must tap again after logging in.
        if (GreenBusApplication.getInstance().getUserInfo() == null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
        if (GreenBusApplication.getInstance().getUserInfo() != null) {
            Bundle b = this.getIntent().getExtras();
            // Precondition: the intent must carry a Long under "linetimeId"; if it is absent,
            // unboxing the null value throws.
            long orderLinetimeId = (Long) b.get("linetimeId");// 车次ID
            HttpUtils http = new HttpUtils();
            // Cache expiry 0 makes each sign-up hit the server instead of reusing a cached
            // response.
            http.configCurrentHttpCacheExpiry(0);
            // Parameters go into the URL query string and no body is sent, so the URL constant is
            // expected to end ready for "userId=".
            http.send(HttpRequest.HttpMethod.POST, GreenBusConfig.BASE.URL_signup + "userId="
                            + GreenBusApplication.getInstance().getUserInfo().getId() + "&orderLinetimeId="
                            + orderLinetimeId, null,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            showProgressDialog("加载中……");

                            super.onStart();
                        }

                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            closeProgressDialog();
                            ResponseVo<BusClassVo> result = JSON.parseObject(responseInfo.result, new TypeReference<ResponseVo<BusClassVo>>() {
                            });
                            // Only the success flag is read; the parsed data is not used.
                            if (result.isSuccess()) {
                                // Result code 2 tells the calling screen that sign-up succeeded
                                // before this screen closes.
                                setResult(2);
                                finish();
                            } else {
                                ToastUtil.showToast(activity, result.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL
                                        | Gravity.CENTER_VERTICAL, 0, 0);
                            }
                        }

                        // Network or HTTP errors are passed to NetUtils for the user message; the
                        // dialog is closed first so it does not stay up.
                        public void onFailure(HttpException error, String msg) {
                            closeProgressDialog();
                            NetUtils.fial(activity, error);
                        }
                    });

        }
    }

    /**
     * Start and end stops built from the detail response; it feeds both the list adapter and the
     * map drawing.
     */
    private List<LinetimeSiteVO> linetimeSiteVOList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mod_bus_enroll_detail);
        ViewUtils.inject(this);
        // MapView needs its onCreate before getMap is called in init; ViewUtils.inject must come
        // first so mapView is not null.
        mapView.onCreate(savedInstanceState);

        // init starts the detail request before aMap is assigned; the request runs asynchronously,
        // so its callback draws on the map only after init has finished setting aMap.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void init() {
        initSlidingDrawer();
        commonTopBarView.setTitle("班次详情");
        commonTopBarView.setBack(true);
        busSiteAdapter = new BusSiteAdapter(this);
        site_list.setAdapter(busSiteAdapter);
        getData();

        // The null check keeps the controls and zoom setup to one pass even if init ran again.
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSeting = aMap.getUiSettings();
            uiSeting.setScaleControlsEnabled(false);// 比例尺
            uiSeting.setZoomControlsEnabled(false);// 缩放按钮

            // Sets only the zoom level; the center is moved to the start stop later in setMapData.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17.296766f));
        }
    }

    private void getData() {
        // A fresh list on each call, so a repeated fetch does not append stops to the old ones.
        linetimeSiteVOList = new ArrayList<LinetimeSiteVO>();
        Bundle b = this.getIntent().getExtras();
        long orderLinetimeId = (Long) b.get("linetimeId");// 车次ID
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        // A logged-out user is sent as userId 0, so the trip details still load.
        long userId = 0;
        if (GreenBusApplication.getInstance().getUserInfo() != null) {
            userId = GreenBusApplication.getInstance().getUserInfo().getId();
        }
        http.send(HttpRequest.HttpMethod.POST, GreenBusConfig.BASE.URL_orderLinetimeDetail + "orderLinetimeId="
                        + orderLinetimeId + "&userId=" + userId, null,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        showProgressDialog("加载中……");
                        super.onStart();
                    }

                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        closeProgressDialog();
                        ResponseVo<MyOrderVo> result = JSON.parseObject(responseInfo.result, new TypeReference<ResponseVo<MyOrderVo>>() {
                        });
                        if (result.isSuccess()) {
                            busClassVo = result.getData();
                            // With no data the callback stops here, so the list and map stay empty
                            // and the button keeps its layout state.
                            if (busClassVo == null) {
                                return;
                            }
                            startTime_tv.setText(busClassVo.getStartTime() + "");
                            startSiteName_tv.setText(busClassVo.getStartSite() + "");
                            endSiteName_tv.setText(busClassVo.getEndSite() + "");
                            lauchNums.setText(busClassVo.getNums() + "");
                            // Fixed notice text; it does not depend on the response.
                            openNumTv.setText("满40人线路优先开通");
							// The server's signed-up flag decides the button: signed-up users get
							// a disabled-looking button, others get the active sign-up button.
							if(busClassVo.isSignuped()){
								enroll_btn.setClickable(false);
								enroll_btn.setText("已报名");
								enroll_btn.setBackgroundResource(R.drawable.btn_wallet_bg);
								enroll_btn.setTextColor(GreenBusApplication.getInstance().getResources()
										.getColor(R.color.mod_home_tab_text_press));
								// setOnClickListener replaces the previous listener, including the
								// injected one, and makes the view clickable again, so this empty
								// listener is what makes taps do nothing.
								enroll_btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
							}else{
								enroll_btn.setClickable(true);
								enroll_btn.setText("报名");
								enroll_btn.setBackgroundResource(R.drawable.common_btn_green_selector);
								enroll_btn.setTextColor(GreenBusApplication.getInstance().getResources()
										.getColor(R.color.common_white));
								// Replaces the button's listener with one that repeats the sign-up
								// flow of enroll_btn: login check, POST with user and trip IDs,
								// result code 2 and finish on success.
								enroll_btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// As in enroll_btn, a logged-out user is sent to login and
										// must tap again once logged in.
										if (GreenBusApplication.getInstance().getUserInfo() == null) {
											activity.startActivity(new Intent(activity, LoginActivity.class));
										}
										if (GreenBusApplication.getInstance().getUserInfo() != null) {
											Bundle b = getIntent().getExtras();
											long orderLinetimeId = (Long) b.get("linetimeId");// 车次ID
											HttpUtils http = new HttpUtils();
											http.configCurrentHttpCacheExpiry(0);
											http.send(HttpRequest.HttpMethod.POST, GreenBusConfig.BASE.URL_signup + "userId="
															+ GreenBusApplication.getInstance().getUserInfo().getId() + "&orderLinetimeId="
															+ orderLinetimeId, null,
													new RequestCallBack<String>() {
														@Override
														public void onStart() {
															showProgressDialog("加载中……");

															super.onStart();
														}

														public void onSuccess(ResponseInfo<String> responseInfo) {
															closeProgressDialog();
															ResponseVo<BusClassVo> result = JSON.parseObject(responseInfo.result, new TypeReference<ResponseVo<BusClassVo>>() {
															});
															if (result.isSuccess()) {
																setResult(2);
																finish();
															} else {
																ToastUtil.showToast(activity, result.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL
																		| Gravity.CENTER_VERTICAL, 0, 0);
															}
														}

														public void onFailure(HttpException error, String msg) {
															closeProgressDialog();
															NetUtils.fial(activity, error);
														}
													});

										}
									}
								});
							}
                            // The button is shown only after a successful response with data, so
                            // its signed-up state is known before it appears.
                            enroll_btn.setVisibility(View.VISIBLE);

                            // Only two stops are built, start then end, from the flat coordinates
                            // of the trip detail.
                            LinetimeSiteVO voStart = new LinetimeSiteVO();
                            voStart.setLatitude(busClassVo.getStartLatitude());
                            voStart.setLongitude(busClassVo.getStartLongitude());
                            voStart.setName(busClassVo.getStartSite());
                            linetimeSiteVOList.add(voStart);

                            LinetimeSiteVO voEnd = new LinetimeSiteVO();
                            voEnd.setLatitude(busClassVo.getEndLatitude());
                            voEnd.setLongitude(busClassVo.getEndLongitude());
                            voEnd.setName(busClassVo.getEndSite());
                            linetimeSiteVOList.add(voEnd);
                        } else {
                            // A server-side failure shows the server's message; the list is still
                            // empty, so the code below clears the map and shows no stops.
                            ToastUtil.showToast(activity, result.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL
                                    | Gravity.CENTER_VERTICAL, 0, 0);
                        }

                        // Runs for any parsed response, success or not.
                        if (linetimeSiteVOList != null) {
                            // The two zero IDs are passed as they stand; their meaning lies in
                            // BusSiteAdapter.
                            busSiteAdapter.setData(linetimeSiteVOList, 0L, 0L);
                            busSiteAdapter.notifyDataSetChanged();
                            setMapData(linetimeSiteVOList);
                        }
                    }

                    public void onFailure(HttpException error, String msg) {
                        closeProgressDialog();
                        NetUtils.fial(activity, error);
                    }
                });
    }

    /**
     * Opens the drawer at start and keeps the arrow icon matched to its state: up while open, down
     * while closed.
     */
    private void initSlidingDrawer() {
        // The drawer starts open, so the icon is set to match at once, since the open listener is
        // registered only after this call.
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
     * Draws one marker per stop in linetimeSiteVOList and a blue polyline through the points of
     * xyStr; this class only ever passes that same list.
     */
    private void setMapData(List<LinetimeSiteVO> xyStr) {
        int count = linetimeSiteVOList.size();
        // Clearing first removes markers and lines from an earlier draw, so a redraw does not
        // stack them.
        aMap.clear();
        for (int i = 0; i < count; i++) {
            LatLng ll = new LatLng(linetimeSiteVOList.get(i).getLatitude(), linetimeSiteVOList.get(i).getLongitude());
            MarkerOptions opt = new MarkerOptions().position(ll).title(linetimeSiteVOList.get(i).getName() + "")
                    .draggable(false);
            // Position picks the icon: the first stop gets the start icon and the camera, the last
            // gets the end icon. For the two stops built in getData, i=0 is start and i=1 equals
            // count-1, so it is the end.
            if (i == 0) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
                opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_start));
            } else if (i == count - 1) {
                opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_end));
            }else{
				if(linetimeSiteVOList.get(i).getType() == 1){
					opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_press));
				}else{
					opt.icon(BitmapDescriptorFactory.fromResource(R.drawable.mod_class_site_press));
				}
			}

            aMap.addMarker(opt);
        }

        // An empty list draws no line; with the two stops from getData the polyline is one
        // straight segment from start to end.
        if (xyStr != null && xyStr.size() > 0) {
            List<LatLng> list = new ArrayList<LatLng>();
            for (int i = 0; i < xyStr.size(); i++) {
                list.add(new LatLng(xyStr.get(i).getLatitude(), xyStr.get(i).getLongitude()));
            }
            aMap.addPolyline(new PolylineOptions().addAll(list).color(Color.BLUE).width(3));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView must get onPause, like the other lifecycle calls forwarded here, to pause
        // its rendering with the activity.
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarding onDestroy lets the MapView release its map resources when the activity goes
        // away.
        mapView.onDestroy();
    }
}
