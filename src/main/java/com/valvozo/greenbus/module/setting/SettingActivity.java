/*
 * Lets a logged-in passenger set home, company and activity-place addresses, share the app, open
 * the feedback, about and terms screens, and check for a newer app version. Each address row opens
 * PoiSearchActivity with its own request code. onActivityResult copies the picked place's title
 * and coordinates into vo, shows the title, and calls commitData, which posts all three addresses
 * as query parameters. The version row calls getDate, which compares the server's version numbers
 * with the installed one, then starts a download or offers a dialog and saves the record to the
 * local database. On creation, checkVersion reads that saved record to show or hide the
 * new-version marker.
 */
package com.valvozo.greenbus.module.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.greenbus.GreenBusApplication;
import com.valvozo.greenbus.GreenBusConfig;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.helper.ApkDownLoad;
import com.valvozo.greenbus.base.ui.BaseActivity;
import com.valvozo.greenbus.base.ui.CommonTopBarView;
import com.valvozo.greenbus.base.utils.ConfigInfo;
import com.valvozo.greenbus.base.utils.NetUtils;
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.module.buyticket.ui.PoiSearchActivity;
import com.valvozo.greenbus.module.user.ui.LoginActivity;
import com.valvozo.greenbus.module.user.vo.ResponseVo;
import com.valvozo.greenbus.module.user.vo.UserInfoVo;
import com.valvozo.greenbus.module.welcome.vo.VersionVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 类名称：SettingActivity
 * 类描述：设置
 */
public class SettingActivity extends BaseActivity {
    // R.layout.mod_my_setting
    @ViewInject(value = R.id.common_top_bar_view)
    private CommonTopBarView commonTopBarView;
    @ViewInject(value = R.id.home_tv)
    private TextView homeTv;
    @ViewInject(value = R.id.company_tv)
    private TextView companyTv;
    @ViewInject(value = R.id.active_tv)
    private TextView activeTv;
    @ViewInject(value = R.id.iv_version_new)
    private ImageView iv_version_new;
    /**
     * Set by getData from the application's user info and null while no user is logged in;
     * onActivityResult changes its address fields before commitData sends them, and commitData
     * stores it back into the application on success.
     */
    private UserInfoVo vo;
    /**
     * Holds the most recently built update dialog; it is shown only for an optional update.
     */
    private Dialog dialog_gengxin;

    /**
     * Request code 1 marks a home pick; onActivityResult matches it together with result code 1.
     */
    @OnClick(value = {R.id.home_select_linearl})
    private void clickHome(View v) {
        Intent intent = new Intent(activity, PoiSearchActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Request code 2 marks a company pick, handled by the second branch of onActivityResult.
     */
    @OnClick(value = {R.id.company_select_linearl})
    private void clickCompany(View v) {
        Intent intent = new Intent(activity, PoiSearchActivity.class);
        startActivityForResult(intent, 2);

    }

    /**
     * Request code 3 marks an activity-place pick, handled by the third branch of
     * onActivityResult.
     */
    @OnClick(value = {R.id.active_select_linearl})
    private void clickActive(View v) {
        Intent intent = new Intent(activity, PoiSearchActivity.class);
        startActivityForResult(intent, 3);

    }

    @OnClick(value = {R.id.linearl_11})
    private void clickShare(View v) {
        // ShareSDK is initialised on every tap, just before the share sheet is built, so sharing
        // does not depend on any earlier setup on this screen.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle(getString(R.string.sharetitle));
        // 标题的网络链接
        oks.setTitleUrl("http://203.0.113.20/greenbus-webapp/common/share.html");
        // 分享文本
        oks.setText(getString(R.string.share));
        // 图片的网络路径
        oks.setImageUrl("http://203.0.113.20/fileserver/greenbus/share/ic_launcher.png");
        // 分享链接
        oks.setUrl("http://203.0.113.20/greenbus-webapp/common/share.html");
        // 评论
        oks.setComment("绿巴巴士");
        // 网站名称
        oks.setSite(getString(R.string.app_name));
        // 网站地址
        oks.setSiteUrl("http://203.0.113.20/greenbus-webapp/common/share.html");
        // 启动分享GUI
        oks.show(this);
    }

    @OnClick(value = {R.id.linearl_2})
    private void clickSuggest(View v) {
        Intent intent = new Intent(activity, SettingSuggestActivity.class);
        startActivity(intent);
    }

    @OnClick(value = {R.id.linearlLayout_aboutas})
    private void clickAbout(View v) {
        Intent intent = new Intent(activity, SettingAboutAsActivity.class);
        startActivity(intent);
    }

    @OnClick(value = {R.id.linearlLayout_clause})
    private void clickAgreement(View v) {
        Intent intent = new Intent(activity, SettingAboutProtocolActivity.class);
        startActivity(intent);
    }

    @OnClick(value = {R.id.report_version_linearl})
    public void version(View v) {
        getDate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mod_my_setting);
        // Injection has to run before initUI and checkVersion, because both use the injected
        // views.
        ViewUtils.inject(this);
        initUI();
        checkVersion();
    }

    private void initUI() {
        commonTopBarView.setTitle(R.string.mod_home_my_setting);
        commonTopBarView.setBack(true);
        // If no user is logged in, getData opens the login screen, and the address labels keep
        // their layout text.
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Covers a return from the login screen: getData reads the user again, and if there is
        // still none it opens login again and this result is dropped.
        if (vo == null) {
            // 打开设置时未登录：取登录后的用户，仍未登录则再去登录
            getData();
            if (vo == null) {
                return;
            }
        }
        // The result code is tested before data is read, so a cancelled pick, which may return a
        // null intent, never reaches getParcelableExtra; a missing poiItem extra also leaves vo
        // unchanged.
        if (requestCode == 1 && resultCode == 1) {
            if (data.getParcelableExtra("poiItem") != null) {
                PoiItem homePoiItem = data.getParcelableExtra("poiItem");
                vo.setHomeAddress(homePoiItem.getTitle());
                vo.setHomeLa(homePoiItem.getLatLonPoint().getLatitude());
                vo.setHomeLo(homePoiItem.getLatLonPoint().getLongitude());
                // Concatenating with an empty string turns a null title into the text "null"
                // instead of failing.
                homeTv.setText("" + homePoiItem.getTitle());
                commitData();
            }
        }
        if (requestCode == 2 && resultCode == 1) {
            if (data.getParcelableExtra("poiItem") != null) {
                PoiItem companyPoiItem = data.getParcelableExtra("poiItem");
                vo.setCompanyAddress(companyPoiItem.getTitle());
                vo.setCompanyLa(companyPoiItem.getLatLonPoint().getLatitude());
                vo.setCompanyLo(companyPoiItem.getLatLonPoint().getLongitude());
                companyTv.setText("" + companyPoiItem.getTitle());
                commitData();
            }
        }
        if (requestCode == 3 && resultCode == 1) {
            if (data.getParcelableExtra("poiItem") != null) {
                PoiItem activePoiItem = data.getParcelableExtra("poiItem");
                vo.setActiveAddress(activePoiItem.getTitle());
                vo.setActiveLa(activePoiItem.getLatLonPoint().getLatitude());
                vo.setActiveLo(activePoiItem.getLatLonPoint().getLongitude());
                activeTv.setText("" + activePoiItem.getTitle());
                commitData();
            }
        }
        // The superclass still receives every result, including ones this screen ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 对查询参数进行 URL 编码
    private static String encode(String value) {
        // String.valueOf turns a null address into the word "null" before encoding, and spaces
        // become plus signs, so "Xi Lu 1" is sent as "Xi+Lu+1".
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the charset is not available, the raw text is sent unencoded.
            return String.valueOf(value);
        }
    }

    private void commitData() {
        GreenBusApplication application = GreenBusApplication.getInstance();
        // The user id is read from the application's current user, not from vo.
        long userId = application.getUserInfo().getId();
        // All three addresses and their coordinates are sent on each change, even when only one
        // was picked, and the coordinates are appended as plain double text. The POST body is
        // null, so everything travels in the URL.
        String url = GreenBusConfig.BASE.URL_UserInfoPost
                + "userId=" + userId
                + "&homeAddress=" + encode(vo.getHomeAddress())
                + "&homeLa=" + vo.getHomeLa()
                + "&homeLo=" + vo.getHomeLo()
                + "&companyAddress=" + encode(vo.getCompanyAddress())
                + "&companyLa=" + vo.getCompanyLa()
                + "&companyLo=" + vo.getCompanyLo()
                + "&activeAddress=" + encode(vo.getActiveAddress())
                + "&activeLa=" + vo.getActiveLa()
                + "&activeLo=" + vo.getActiveLo();
        HttpUtils http = new HttpUtils();
        // An expiry of zero keeps the response from being served out of the cache.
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
                ResponseVo<UserInfoVo> responseVo = JSON.parseObject(responseInfo.result, new TypeReference<ResponseVo<UserInfoVo>>() {
                });
                // The user object in the reply is not read; on success the locally edited vo
                // becomes the application's user info.
                if (responseVo.isSuccess()) {
                    GreenBusApplication.getInstance().setUserInfo(vo);
                } else {
                    ToastUtil.showToast(activity, responseVo.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                closeProgressDialog();
                NetUtils.fial(activity,error);
            }
        });
    }

    private void getData() {
        // A label is only filled when its address is non-null, so an address that was never set
        // keeps the layout's text.
        if (GreenBusApplication.getInstance().getUserInfo() != null) {
            vo = GreenBusApplication.getInstance().getUserInfo();
            if (vo.getHomeAddress() != null) {
                homeTv.setText("" + vo.getHomeAddress());
            }
            if (vo.getCompanyAddress() != null) {
                companyTv.setText("" + vo.getCompanyAddress());
            }
            if (vo.getActiveAddress() != null) {
                activeTv.setText("" + vo.getActiveAddress());
            }
        } else {
            // 当前没有登陆
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
        }
    }

    protected void checkVersion() {
        // Opens the local database named in the config with its version code; the same store is
        // written by getDate.
        DbUtils db = DbUtils.create(activity,
                GreenBusConfig.BASE.db_name, GreenBusConfig.BASE.db_code,
                null);
        // 允许事务
        db.configAllowTransaction(true);
        try {
            VersionVo vo = db.findFirst(VersionVo.class);
            // flag 大于 0 时显示新版本标记
            if (vo != null && vo.getFlag() > 0) {
                iv_version_new.setVisibility(View.VISIBLE);
            } else {
                iv_version_new.setVisibility(View.GONE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            // The database is closed whether or not the read succeeded.
            db.close();
        }
    }

    public void getDate() {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        // A parameterless POST; the reply carries the minimum allowed version, the latest version,
        // a description and a download path.
        http.send(HttpRequest.HttpMethod.POST,
                GreenBusConfig.BASE.URL_passengersVersion,
                null,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        showProgressDialog("加载中……");
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        closeProgressDialog();
                        ResponseVo<VersionVo> result = JSON.parseObject(
                                responseInfo.result,
                                new TypeReference<ResponseVo<VersionVo>>() {
                                });
                        if (result.isSuccess()) {
                            VersionVo voVersion = result
                                    .getData();
                            // A successful reply without data does nothing and shows no message.
                            if (voVersion != null) {
                                DbUtils db = DbUtils.create(activity,
                                        GreenBusConfig.BASE.db_name,
                                        GreenBusConfig.BASE.db_code,
                                        null);
                                // 允许事务
                                db.configAllowTransaction(true);
                                try {
                                    // With an installed version of 5: a minimum of 6 forces a
                                    // download, a minimum of 4 with a latest version of 7 offers
                                    // the dialog, and a latest version of 5 reports up to date and
                                    // clears the flag. In the update cases, the flag is saved
                                    // exactly as the server sent it.
                                    if (voVersion.getMinVersion() > ConfigInfo.getLocalVersion(activity)) {
                                        // 当前版本太低，直接强制更新
                                        version(voVersion, true);
                                    } else if (voVersion.getVersion() > ConfigInfo.getLocalVersion(activity)) {
                                        // 当前版本比较旧
                                        version(voVersion, false);
                                    } else {
                                        voVersion.setFlag(0);
                                        ToastUtil.showToast(activity,
                                                "已是最新版本！", Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                                    }
                                    // The record is saved in every case, so the marker checked by
                                    // checkVersion on the next creation reflects this answer.
                                    db.saveOrUpdate(voVersion);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                } finally {
                                    db.close();
                                }
                            }
                        } else {
                            ToastUtil.showToast(activity,
                                    result.getMessage(), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        closeProgressDialog();
                        NetUtils.fial(activity,error);
                    }
                });
    }

    /**
     * The dialog is always built, but when flag is true it is never shown and the download starts
     * at once. Otherwise the positive button starts the same download, built from the configured
     * download base plus the server's path.
     */
    private void version(final VersionVo vo, boolean flag) {
        dialog_gengxin = new AlertDialog.Builder(activity)
                .setIcon(R.drawable.mod_welcome).setTitle("更新提示")
                .setMessage("" + vo.getDes())
                .setPositiveButton("后台更新",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                // 更新
                                ApkDownLoad au = new ApkDownLoad(getApplicationContext(), GreenBusConfig.BASE.URL_down + vo.getDownloadUrl(), "绿巴巴士", "版本升级");
                                au.execute();
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 取消更新
                        arg0.cancel();
                    }
                }).create();
        if (flag) {
            ApkDownLoad au = new ApkDownLoad(getApplicationContext(), GreenBusConfig.BASE.URL_down + vo.getDownloadUrl(), "绿巴巴士", "版本升级");
            au.execute();
        } else {
            dialog_gengxin.show();
        }
    }
}
