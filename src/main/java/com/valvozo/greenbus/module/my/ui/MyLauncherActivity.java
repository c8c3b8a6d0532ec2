/*
 * Lets a signed-in user request a custom route. The start and end points are picked in
 * PoiSearchActivity and come back through onActivityResult. The departure time is prefilled with
 * the next ten-minute mark and can be changed in a time picker dialog, and a free-text description
 * is typed in. On the launch button the fields are checked in order, the coordinates of both
 * picked places are read, and everything is sent as form fields in a POST to URL_LinetimePost. A
 * successful server reply sets result code 2 and closes the page, and the caller uses that code to
 * refresh its list.
 */
package com.valvozo.greenbus.module.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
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
import com.valvozo.greenbus.module.buyticket.ui.PoiSearchActivity;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.util.Calendar;

/**
 * 描述：定制路线页面类
 */
public class MyLauncherActivity extends BaseActivity{
    
    @ViewInject(R.id.common_top_bar_view)
    private CommonTopBarView commonTopBarView;
    
    @ViewInject(R.id.start_et)
    private TextView start_et; //起点
    
    @ViewInject(R.id.end_et)    
    private TextView end_et; //终点
    
    @ViewInject(R.id.dateStr_et)
    private EditText dateStr_et; //时间
    
    @ViewInject(R.id.desc_et)
    private EditText desc_et; //描述
    
    /**
     * Set only in onActivityResult; the submit handler reads their coordinates, so each place must
     * be picked before launching.
     */
    private PoiItem poiItemStart, poiItemEnd;  //起点、终点位置信息
    
    /**
     * 起点页面点击事件方法
     * @param view
     */
    @OnClick(R.id.start_poi_item_layout)
    private void startPoi(View view){
        Intent intent = new Intent(activity,PoiSearchActivity.class);
        // Request code 1 marks the start-point pick and 2 the end-point pick; onActivityResult
        // uses the code to decide which field the returned place fills.
        startActivityForResult(intent, 1);
    }
    
    /**
     * 终点页面点击事件方法
     * @param view
     */
    @OnClick(R.id.end_poi_item_layout)    
    private void endPoi(View view){
        Intent intent = new Intent(activity,PoiSearchActivity.class);
        startActivityForResult(intent, 2);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mod_launcher);
        ViewUtils.inject(this);
        initUI();
        dateStr_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is handed the time field itself rather than returning a value to this
                // activity.
                TimerPickerDialogFragment pl = new TimerPickerDialogFragment();
                pl.setView(dateStr_et);
                pl.show(getFragmentManager(), "");
            }
        });
    }
    
    /**
     * 方法：初始化界面数据
     */
    private void initUI() {
        commonTopBarView.setTitle(R.string.mod_launcher);
        commonTopBarView.setBack(true);
        initLauncherTime();
    }

    /**
     * 方法：初始化时间数据(默认下一时间)
     */
    private void initLauncherTime(){
        // Rounds the current time up to the next ten-minute mark. For example, 14:37 becomes
        // 14:40, and 14:50 stays 14:50 because 50 % 10 is 0. 14:51 becomes 15:00, and 23:55 wraps
        // to 00:00 without any change of date.
        Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        if (m > 50) {
        	m = 0;
        	if (h == 23) h = 0; else ++h; 
        } else if (m % 10 > 0)
        	m = (m/10+1)*10; 
        // Two-digit padding gives fixed HH:mm text, e.g. hour 9 and minute 0 become 09:00.
        String hourString = String.format("%02d", h), minuteString = String.format("%02d", m);
        if(hourString.length() > 0){
            hourString = hourString.replace("时", "");
        }
        if(minuteString.length() > 0){
            minuteString =minuteString.replace("分", "");
        }
        if(hourString.length() > 0 && minuteString.length() > 0){
	        String timeSelect = hourString+":"+minuteString;
            dateStr_et.setText(timeSelect);
        }
    }
    
    /**
     * 方法：定制路线点击事件监听器
     * @param view 
     */
    @OnClick(R.id.launch_btn)
    private void OnLauncherClick(View view) {
        final RequestParams params = new RequestParams();
        String startSite = start_et.getText().toString();
        // Checks run start, end, time in that order and stop at the first empty one, so each tap
        // shows at most one toast; the description may be empty.
        if(TextUtils.isEmpty(startSite)){ //判断起点是否为空
            Toast.makeText(this, "起点不能为空", Toast.LENGTH_SHORT).show();
        } else {
            String endSite = end_et.getText().toString();
            if(TextUtils.isEmpty(endSite)){  //判断终点是否为空
                Toast.makeText(this, "终点不能为空", Toast.LENGTH_SHORT).show();
            } else {
                String dateStr = dateStr_et.getText().toString();
                if(TextUtils.isEmpty(dateStr)){
                    Toast.makeText(this, "时间不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    String desc = desc_et.getText().toString();
                    // The user info must already be loaded in the application object; its id goes
                    // into the request.
                    GreenBusApplication app = (GreenBusApplication)activity.getApplication();
                    long userId = app.getUserInfo().getId();  //获取用户id
                    
                    // These reads need both PoiItem fields to have been filled by
                    // onActivityResult.
                    double startLongitude = poiItemStart.getLatLonPoint().getLongitude();
                    double startLatitude = poiItemStart.getLatLonPoint().getLatitude();
                    double endLongitude = poiItemEnd.getLatLonPoint().getLongitude();
                    double endLatitude = poiItemEnd.getLatLonPoint().getLatitude();
                    
                    HttpUtils http = new HttpUtils();
                    // Zero cache expiry, so the request is not answered from the HttpUtils cache.
                    http.configCurrentHttpCacheExpiry(0);
                    params.addBodyParameter("desc", desc);  //描述
                    params.addBodyParameter("dateStr", dateStr);  //时间
                    // Numbers are sent in their string form, e.g. userId 42 becomes "42" and a
                    // longitude of 120.15 becomes "120.15".
                    params.addBodyParameter("userId", userId+"");  //用户id
                    params.addBodyParameter("startSite", startSite);  //起点
                    params.addBodyParameter("endSite", endSite);  //终点
                    params.addBodyParameter("startLongitude", startLongitude+"");  //起点经度
                    params.addBodyParameter("startLatitude", startLatitude+"");  //起点纬度
                    params.addBodyParameter("endLongitude", endLongitude+"");  //终点经度
                    params.addBodyParameter("endLatitude", endLatitude+"");  //终点纬度
                    http.send(HttpRequest.HttpMethod.POST, 
                            GreenBusConfig.BASE.URL_LinetimePost, params, new RequestCallBack<String>() {
                                @Override
                                public void onStart() {
                                    showProgressDialog("加载中……");
                                    super.onStart();
                                }
                               @Override
                               public void onSuccess(ResponseInfo<String> responseInfo){
                                   closeProgressDialog();
                                   // The body is parsed as a ResponseVo with a String payload;
                                   // only its success flag and message are used.
                                   ResponseVo<String> result = JSON.parseObject(responseInfo.result, 
                                             new TypeReference<ResponseVo<String>>(){});
                                   if(result.isSuccess()){
                                       Toast.makeText(MyLauncherActivity.this, "定制路线成功！", Toast.LENGTH_SHORT).show();
                                       // Result code 2 tells MyOrderMainActivity, which started
                                       // this page with request code 1, to switch to its launched
                                       // tab and reload.
                                       setResult(2);
                                       finish();
                                   } else {
                                       // Concatenating with an empty string turns a null message
                                       // into the text "null" instead of passing null to the
                                       // toast.
                                       Toast.makeText(MyLauncherActivity.this, ""+result.getMessage(), Toast.LENGTH_SHORT).show();
                                   }
                               }
                                   
                               @Override
                               public void onFailure(HttpException error, String msg){
                                   // The progress dialog opened in onStart is closed on both the
                                   // success and the failure path.
                                   closeProgressDialog();
                                   Toast.makeText(MyLauncherActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                               }
                    });
                }
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only result code 1 from PoiSearchActivity carries a place; any other code, such as a
        // cancel, leaves the current choice untouched.
        if (requestCode == 1 && resultCode == 1) {
            // A missing poiItem extra also leaves the earlier pick and its label in place.
            if (data.getParcelableExtra("poiItem") != null) {
                this.poiItemStart = data.getParcelableExtra("poiItem");
                start_et.setText(""+poiItemStart.getTitle());  //获取起点位置名称
            }
        }
        if (requestCode == 2 && resultCode == 1) {
            if (data.getParcelableExtra("poiItem") != null) {
                this.poiItemEnd = data.getParcelableExtra("poiItem");
                end_et.setText(""+poiItemEnd.getTitle());  //获取终点位置名称
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
}
