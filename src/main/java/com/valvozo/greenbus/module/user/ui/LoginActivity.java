/*
 * Phone-number login screen that uses an SMS check code. The phone field is prefilled from the
 * "config" preferences. The code button posts the number and, when the server accepts it, starts
 * TimeDown, which locks the button for 60 seconds. The login button posts the number, the code and
 * the stored push id. On success it stores the returned user in the application, saves the
 * username for the next prefill, sets result 1 and finishes, first opening
 * ClassTicketDetailActivity when the launching intent asked for that.
 */
package com.valvozo.greenbus.module.user.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.module.buyticket.ui.ClassTicketDetailActivity;
import com.valvozo.greenbus.module.user.vo.ResponseVo;
import com.valvozo.greenbus.module.user.vo.UserInfoVo;

/**
 * 登陆界面
 * 
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.phone_et)
	private EditText phoneEdit;
	@ViewInject(R.id.common_top_bar_view)
	private CommonTopBarView commonTopBarView;
	@ViewInject(R.id.login_check)
	private Button validBtn;
	/**
	 * Created once in onCreate, started only after a successful code request, and cancelled in
	 * onDestroy.
	 */
	private TimeDown timeDown;
	@ViewInject(R.id.login_check_num)
	private EditText loginCheckNum;
	/**
	 * Launch options read from the intent in onCreate; each defaults to 0 when the extra is
	 * absent, and to_class 1 makes a successful login continue to ClassTicketDetailActivity with
	 * the three ids.
	 */
	int to_class = 0;
	long linetimeId;
	long startSiteId;
	long endSiteId;

	/**
	 * 获取验证码
	 */
	@OnClick(R.id.login_check)
	public void getLoginNum(View v) {
		getValidNum();
	}

	/**
	 * 登陆
	 */
	@OnClick(R.id.login_btn)
	public void login(View v) {
		initData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mod_verification_mobile);
		// Injection must follow setContentView and come before initUI and setCancel, because the
		// @ViewInject fields stay null until it runs.
		ViewUtils.inject(this);
		// Counts down 60 s in 1 s steps; for example, with 45300 ms left onTick shows "45 秒"
		// through integer division.
		timeDown = new TimeDown(60000, 1000);
		initUI();
		commonTopBarView.setCancel(true);
		to_class = getIntent().getIntExtra("to_class", 0);
		linetimeId = getIntent().getLongExtra("linetimeId", 0);
		startSiteId = getIntent().getLongExtra("startSiteId", 0);
		endSiteId = getIntent().getLongExtra("endSiteId", 0);
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so the countdown no longer updates validBtn after the screen is
		// gone.
		timeDown.cancel();
		super.onDestroy();
	}

	// 初始化界面
	private void initUI() {
		commonTopBarView.setTitle(R.string.mod_home_my_verification_mobile);
		// The default "" leaves the phone field empty until a login has succeeded and saved a
		// username.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		String useName = sp.getString("useName", "");
		phoneEdit.setText("" + useName);
	}

	private void getValidNum() {
		String telphone = phoneEdit.getText().toString();
		// Only length is checked, not digits: a 10-character entry is rejected, while one of 11 or
		// 12 characters is sent.
		if (!TextUtils.isEmpty(telphone) && telphone.length() >= 11) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("telphone", telphone);
			HttpUtils http = new HttpUtils();
			// Expiry 0 keeps xUtils from answering with a cached response, so each tap reaches the
			// server.
			http.configCurrentHttpCacheExpiry(0);
			http.send(HttpRequest.HttpMethod.POST,
					GreenBusConfig.BASE.URL_SendValidcode,
					params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							// The dialog is closed in both onSuccess and onFailure, so every
							// finished request dismisses it.
							LoginActivity.this.showProgressDialog("加载中……");
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							closeProgressDialog();
							ResponseVo<String> result = JSON.parseObject(
									responseInfo.result,
									new TypeReference<ResponseVo<String>>() {
									});
							// On a rejection the server's message is shown and the timer is not
							// started, so the button stays clickable.
							if (result.isSuccess()) {
								timeDown.start();
							} else {
								Toast.makeText(LoginActivity.this,
										"" + result.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							closeProgressDialog();
							Toast.makeText(LoginActivity.this, "网络错误",
									Toast.LENGTH_SHORT).show();
						}
					});
			return;
		} else {
			Toast.makeText(this, "请输入正确的手机号!", Toast.LENGTH_SHORT).show();
		}

	}
	private void initData() {
		final   RequestParams params = new RequestParams();
		final String telphone = phoneEdit.getText().toString();
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		// Falls back to an empty string, so pushKey is still sent when no push registration id was
		// stored.
		String pushKey = sp.getString("regId", "");
		if (!TextUtils.isEmpty(telphone) && telphone.length() >= 11) {
			String validCode = loginCheckNum.getText().toString();
			// The code must have at least 4 characters; shorter input gets a centred toast and no
			// request is made.
			if (!TextUtils.isEmpty(validCode) && validCode.length()>=4) {
					params.addBodyParameter("telphone", telphone);
					params.addBodyParameter("validCode", validCode);
					params.addBodyParameter("pushKey", pushKey);
					HttpUtils http = new HttpUtils();
					http.configCurrentHttpCacheExpiry(0);
					http.send(HttpRequest.HttpMethod.POST,
									GreenBusConfig.BASE.URL_LOGINVALID, params,
							new RequestCallBack<String>() {

								@Override
								public void onStart() {
									LoginActivity.this.showProgressDialog("加载中……");
									super.onStart();
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									closeProgressDialog();
									ResponseVo<UserInfoVo> result = JSON
											.parseObject(
													responseInfo.result,
													new TypeReference<ResponseVo<UserInfoVo>>() {
													});
									if (result.isSuccess()) {
										// The returned user is handed to the application before
										// the screen finishes, so the next screen can read it.
										GreenBusApplication
												.getInstance()
												.setUserInfoWithDate(
														result.getData());
										SharedPreferences sp = activity.getSharedPreferences("config", MODE_PRIVATE);
										// Saves the username that initUI will use as the phone
										// prefill on the next visit.
										sp.edit().putString("useName", "" + result.getData().getUsername()).commit(); 
										if (to_class == 1) {
											Intent it = new Intent(activity,
													ClassTicketDetailActivity.class);
											it.putExtra("startSiteId",
													startSiteId);
											it.putExtra("endSiteId", endSiteId);
											it.putExtra("linetimeId",
													linetimeId);
											// setResult(1) is called on both paths, so the caller
											// sees 1 after any successful login; leaving without
											// logging in gives the default cancelled result.
											setResult(1);
											activity.startActivity(it);
										} else {
											setResult(1);
										}
										finish();
									} else {
										Toast.makeText(LoginActivity.this,
												"" + result.getMessage(),
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									closeProgressDialog();
									Toast.makeText(LoginActivity.this, "网络异常",
											Toast.LENGTH_SHORT).show();
								}
							});
				return;
			} else {
				ToastUtil.showToast(activity, "请输入正确的验证码!",
						Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
			}

		} else {
			ToastUtil.showToast(activity, "请输入正确的手机号!", Toast.LENGTH_LONG,
					Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 验证时间倒数
	 * 
	 */
	class TimeDown extends CountDownTimer {

		public TimeDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// At the end the button is re-enabled and labelled for another request.
			validBtn.setText("重新获取");
			validBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Every tick keeps the button disabled, so no second code request can start during the
			// 60 s.
			validBtn.setClickable(false);
			validBtn.setText((millisUntilFinished / 1000) + " 秒");
		}

	}
}
