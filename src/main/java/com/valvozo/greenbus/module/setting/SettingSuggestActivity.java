/*
 * Takes free-text feedback and posts it with the current user's id as form body parameters. A
 * successful reply shows the server's message and closes the screen; a rejected reply shows the
 * message and keeps the screen open; a network failure shows a generic toast.
 */
package com.valvozo.greenbus.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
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
import com.valvozo.greenbus.module.user.vo.ResponseVo;

/**
 * 类名称：SettingSuggestActivity
 * 类描述：设置：意见反馈
 */
public class SettingSuggestActivity extends BaseActivity {
    // R.layout.mod_suggest
    @ViewInject(value = R.id.common_top_bar_view)
    private CommonTopBarView commonTopBarView;
    @ViewInject(value = R.id.desc_et)
    private EditText desc_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mod_suggest);
        // Views must be injected before initUI sets up the top bar.
        ViewUtils.inject(this);
        initUI();
    }

    private void initUI() {
        commonTopBarView.setTitle(R.string.setting_feedback);
        commonTopBarView.setBack(true);
    }

    @OnClick(value = {R.id.yijian_tijiao_btn})
    private void OnLauncherClick(View view) {
        RequestParams params = new RequestParams();
        String contentDesc = desc_et.getText().toString();
        // TextUtils.isEmpty only rejects a zero-length string, so text made only of spaces, such
        // as "  ", is still sent.
        if (TextUtils.isEmpty(contentDesc)) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            GreenBusApplication application = (GreenBusApplication) activity.getApplication();
            // The user id comes from the application's current user, so a logged-in user is
            // assumed here.
            long userId = application.getUserInfo().getId();
            HttpUtils http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(0);
            // Body parameters carry the feedback in the form-encoded request body, so no manual
            // URL encoding is needed, unlike the address update in SettingActivity.
            params.addBodyParameter("userId", "" + userId);
            params.addBodyParameter("contentDesc", contentDesc);
            http.send(HttpRequest.HttpMethod.POST, GreenBusConfig.BASE.URL_AdvicePost, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    showProgressDialog("加载中……");
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    closeProgressDialog();
                    ResponseVo<String> responseVo = JSON.parseObject(responseInfo.result, new TypeReference<ResponseVo<String>>() {
                    });
                    if (responseVo.isSuccess()) {
                        Toast.makeText(SettingSuggestActivity.this, responseVo.getMessage(), Toast.LENGTH_SHORT).show();
                        // Closing on success returns to the settings screen.
                        finish();
                    } else {
                        // On a rejected reply the text stays in the field, so the user can send it
                        // again.
                        System.out.println("返回异常");
                        Toast.makeText(SettingSuggestActivity.this, "" + responseVo.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    closeProgressDialog();
                    // Network failures show a fixed message rather than the error details.
                    Toast.makeText(SettingSuggestActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
