/*
 * Shows the signed-in user's expired vouchers in a pull-to-refresh list. On creation and on each
 * pull, getData sends the user id in a POST to URL_MyExpireVouchers. It parses a list of
 * MyWalletVo from the reply and gives it to WalletOverdueAdapter, showing a no-data image when
 * nothing comes back. A separate button opens OverdueTicketActivity.
 */
package com.valvozo.greenbus.module.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.greenbus.GreenBusApplication;
import com.valvozo.greenbus.GreenBusConfig;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.BaseActivity;
import com.valvozo.greenbus.base.ui.CommonTopBarView;
import com.valvozo.greenbus.base.utils.NetUtils;
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.base.widgets.xlistview.XListView;
import com.valvozo.greenbus.module.my.adapter.WalletOverdueAdapter;
import com.valvozo.greenbus.module.my.vo.MyWalletVo;
import com.valvozo.greenbus.module.takebus.ui.OverdueTicketActivity;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 过期钱包
 */
public class MyOverdueWalletActivity extends BaseActivity {

    @ViewInject(R.id.iv_nodata)
    private ImageView iv_nodata;

    @ViewInject(R.id.common_top_bar_view)
    private CommonTopBarView commonTopBarView;

    @ViewInject(R.id.list_view)
    private XListView list_view;

    private WalletOverdueAdapter adapter;

    /**
     * Replaced on every load; holds the last list handed to the adapter, or null if the server
     * sent no data.
     */
    private List<MyWalletVo> list;

    /**
     * Button handler bound by ViewUtils.inject; it opens the overdue ticket page.
     */
    @OnClick(R.id.btn_clear)
    public void overdue(View v) {
        startActivity(new Intent(activity, OverdueTicketActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mod_overdue_wallet);
        ViewUtils.inject(this);
        initUI();
    }

    private void initUI() {
        commonTopBarView.setTitle(R.string.mod_wallet_overdue_title);
        commonTopBarView.setBack(true);
        adapter = new WalletOverdueAdapter(activity);
        list_view.setAdapter(adapter);
        list_view.setPullRefreshEnable(true);
        // A pull-down calls getData again; load-more is switched off after every response, so only
        // refresh is offered.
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
        getData();
    }

    /**
     * 方法：获取网络数据
     */
    private void getData() {
        // Reset first so that a failed server result leaves an empty list, which shows the no-data
        // image and clears the adapter instead of keeping old rows.
        list = new ArrayList<>();
        long userId = GreenBusApplication.getInstance().getUserInfo().getId();
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        // The user id is appended straight onto the configured URL, e.g. id 7 adds userId=7, so
        // the base string must already end where a query parameter can start; the POST carries no
        // body.
        String url = GreenBusConfig.BASE.URL_MyExpireVouchers + "userId=" + userId;
        http.send(HttpRequest.HttpMethod.POST, url, null, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showProgressDialog("加载中……");
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                closeProgressDialog();
                ResponseVo<List<MyWalletVo>> result = JSON.parseObject(responseInfo.result,
                        new TypeReference<ResponseVo<List<MyWalletVo>>>() {
                        });
                if (result.isSuccess()) {
                    list = result.getData();
                } else {
                    ToastUtil.showToast(activity, result.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                }
                // Covers both a null data field and an empty array, e.g. a success reply with no
                // vouchers.
                if (list == null || list.size() == 0) {
                    iv_nodata.setVisibility(View.VISIBLE);
                } else {
                    iv_nodata.setVisibility(View.GONE);
                }
                // The adapter gets the list even when it is null or empty, so the rows always
                // match the last reply.
                adapter.setData(list);
                adapter.notifyDataSetChanged();
                // Marks the refresh time and ends the pull animation.
                list_view.setRefreshTime("刚刚");
                list_view.stopRefresh();
                list_view.setPullLoadEnable(false);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                closeProgressDialog();
                // On a network failure the old rows stay on screen; only the refresh state is
                // reset before NetUtils handles the error.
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
