/*
 * Lists the signed-in user's current tickets, reusing the take-bus home layout with its login
 * button hidden. On creation and on each pull-down, getDate sends the user id in a POST to
 * URL_GetMyTicket. The parsed MyTicketVo list goes to SingleWayTicketAdapter, and a no-data image
 * appears when the list is empty. Tapping a row opens TicketDetailActivity with that ticket, and a
 * footer row under the list opens OverdueTicketActivity.
 */
package com.valvozo.greenbus.module.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.valvozo.greenbus.module.takebus.ui.OverdueTicketActivity;
import com.valvozo.greenbus.module.takebus.ui.TicketDetailActivity;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：我的车票界面
 */

public class MyTicketActivity extends BaseActivity {

    /**
     * Comes with the shared layout and is hidden in init.
     */
    @ViewInject(R.id.login_btn)
    private Button login_btn;

    @ViewInject(R.id.iv_nodata)
    ImageView iv_nodata;

    @ViewInject(R.id.common_top_bar_view)
    private CommonTopBarView commonTopBarView;

    @ViewInject(R.id.list_view)
    XListView list_view;

    /**
     * Replaced by each getDate call, and again by the server data on success.
     */
    List<MyTicketVo> list;

    private SingleWayTicketAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mod_tab_takebus_home);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        commonTopBarView.setTitle("我的车票");
        commonTopBarView.setBack(true);
        login_btn.setVisibility(View.GONE);
        adapter = new SingleWayTicketAdapter(MyTicketActivity.this.activity);
        list_view.setAdapter(adapter);
        list_view.setPullRefreshEnable(true);
        // The footer is added after the adapter is set and handles taps through its own listener,
        // not the item-click listener.
        final View footView = getLayoutInflater().inflate(R.layout.mod_foot_ticket, null);
        list_view.addFooterView(footView);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyTicketActivity.this.activity, OverdueTicketActivity.class));

            }
        });
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reading through the parent rather than the adapter lets the list map the
                // position, which counts any header rows, to the right ticket.
                MyTicketVo vo = (MyTicketVo) parent.getItemAtPosition(position);
                Intent intent = new Intent(MyTicketActivity.this, TicketDetailActivity.class);
                // The ticket object travels as the myTicketVo extra, so MyTicketVo must be
                // storable in an Intent.
                intent.putExtra("myTicketVo", vo);  //传递包含有该条线路信息的Vo类对象
                startActivity(intent);
            }
        });

        // A pull-down reloads through getDate; load-more is disabled after every response.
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

    /**
     * 方法：获取网络数据
     */
    public void getDate() {
        // Cleared before the request, so a failed server result ends with an empty list and the
        // no-data image.
        list = new ArrayList<>();
        long userId = GreenBusApplication.getInstance().getUserInfo().getId();
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        // The id is appended to the configured URL as userId=<id>, e.g. userId=7 for user 7, and
        // the POST body is empty.
        String url = GreenBusConfig.BASE.URL_GetMyTicket + "userId=" + userId;
        http.send(HttpRequest.HttpMethod.POST, url, null, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showProgressDialog("加载中……");
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                closeProgressDialog();
                ResponseVo<List<MyTicketVo>> result = JSON.parseObject(responseInfo.result,
                        new TypeReference<ResponseVo<List<MyTicketVo>>>() {
                        });
                if (result.isSuccess()) {
                    list = result.getData();
                } else {
                    ToastUtil.showToast(activity, result.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                }
                // True for a null data field and for an empty array alike.
                if (list == null || list.size() == 0) {
                    iv_nodata.setVisibility(View.VISIBLE);
                } else {
                    iv_nodata.setVisibility(View.GONE);
                }
                // The adapter always receives the latest list, even when it is null or empty, so
                // old tickets are cleared on an empty reply.
                adapter.setData(list);
                adapter.notifyDataSetChanged();
                list_view.setRefreshTime("刚刚");
                list_view.stopRefresh();
                list_view.setPullLoadEnable(false);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure closes the dialog and stops the pull animation but keeps the previous
                // rows, then NetUtils reports the error.
                closeProgressDialog();
                list_view.stopRefresh();
                list_view.setPullLoadEnable(false);
                NetUtils.fial(activity, error);
            }
        });
    }

    /**
     * 加载更多
     */
    private void getMore() {

    }
}
