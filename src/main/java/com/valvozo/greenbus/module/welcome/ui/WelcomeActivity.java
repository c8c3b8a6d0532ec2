/*
 * Splash screen that opens HomeActivity and finishes 1.5 seconds after creation. Meanwhile two
 * requests run in the background. One fetches the server's version info, sets an update flag by
 * comparing it with the installed version, and saves it to the local xUtils database. The other
 * fetches a list of ticket web URLs and passes a non-empty list to UrlSelect. The pending jump is
 * cancelled in onDestroy, and push tracking follows onResume and onPause.
 */
package com.valvozo.greenbus.module.welcome.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvozo.greenbus.GreenBusApplication;
import com.valvozo.greenbus.GreenBusConfig;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.BaseActivity;
import com.valvozo.greenbus.base.utils.ConfigInfo;
import com.valvozo.greenbus.base.utils.NetUtils;
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.base.utils.UrlSelect;
import com.valvozo.greenbus.module.home.HomeActivity;
import com.valvozo.greenbus.module.user.ui.LoginActivity;
import com.valvozo.greenbus.module.user.vo.ResponseVo;
import com.valvozo.greenbus.module.welcome.vo.UrlVo;
import com.valvozo.greenbus.module.welcome.vo.VersionVo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Holds the delayed jump so onDestroy can cancel it when the screen is left within the 1500
	 * ms.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mod_welcome);
		ViewUtils.inject(this);
		init();
		getDate();
		getUrlList();
		ShareSDK.initSDK(this);
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(activity);
		super.onResume();
	}

	// 初始化
	private void init() {
		// The task runs on the Timer's own thread, not the UI thread, so autoLogin's startActivity
		// and finish are called from there.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				autoLogin();
			}
		};
		// false makes this a non-daemon timer thread.
		timer = new Timer(false);
		timer.schedule(task, 1500);
	}

	// 去用户登陆
	private void toLogin() {
		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);
		finish();
	}

	// 跳转到主页
	private void toHome() {
		Intent it = new Intent(this, HomeActivity.class);
		startActivity(it);
		finish();
	}

	// 自动登陆
	private void autoLogin() {
		if (null == GreenBusApplication.getInstance().getUserInfo()) {
			toHome();
		} else {
			toHome();
		}

	}

	public void getDate() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.POST,
				GreenBusConfig.BASE.URL_passengersVersion, null,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ResponseVo<VersionVo> result = JSON.parseObject(
								responseInfo.result,
								new TypeReference<ResponseVo<VersionVo>>() {
								});
						if (result.isSuccess()) {
							VersionVo voVersion = result.getData();
							if (null != voVersion) {
								// A database handle is opened for each response and closed in
								// finally, even when saveOrUpdate throws DbException.
								DbUtils db = DbUtils.create(activity,
										GreenBusConfig.BASE.db_name, GreenBusConfig.BASE.db_code, null);
								db.configAllowTransaction(true);
								try {
									// 2: 强制更新, 1: 普通更新, 0: 已是最新
									if (voVersion.getMinVersion() > ConfigInfo
											.getLocalVersion(activity)) {
										voVersion
												.setFlag(2);
									} else if (voVersion.getVersion() > ConfigInfo
											.getLocalVersion(activity)) {
										voVersion.setFlag(1);
									} else {
										voVersion.setFlag(0);
									}
									db.saveOrUpdate(voVersion);
								} catch (DbException e) {
									e.printStackTrace();
								} finally {
									db.close();
								}
							}
						} else {
							// A server-side failure shows the returned message; nothing is written
							// to the database.
							ToastUtil.showToast(activity, result.getMessage(),
									Toast.LENGTH_LONG, Gravity.CENTER,
									0, 0);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network errors go to NetUtils.fial with the activity and the exception.
						NetUtils.fial(activity, error);
					}
				});
	}
	private void  getUrlList(){
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET,
				GreenBusConfig.BASE.URL_ticketWebappURLs, null,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ResponseVo<List<UrlVo>> result = JSON.parseObject(
								responseInfo.result,
								new TypeReference<ResponseVo<List<UrlVo>>>() {
								});
						if (result.isSuccess()) {
							List<UrlVo> list = result.getData();
							// A null or empty list is not saved, and transport failures are
							// ignored, so UrlSelect receives only non-empty results.
							if (null != list && list.size()>0) {
							UrlSelect.saveUrlList(activity,list);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(activity);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 离开欢迎页时取消跳转
		timer.cancel();
		super.onDestroy();
	}
}
