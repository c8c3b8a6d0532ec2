/*
 * Lets a user pick travel days for one bus schedule on a month calendar, prices the selection,
 * optionally applies a wallet voucher, and pays through Alipay or WeChat. onCreate reads the
 * schedule, unit price and stops from the launching intent and calls request, which loads per-day
 * remaining seats for a date range into the calendar. The prev/next buttons recompute that range
 * from the month label that initCalendar writes. Tapping days toggles entries in list_select and
 * dateStr and recomputes price_num and price_pay. pay(boolean) checks voucher rules and creates
 * the order; a zero amount or a successful Alipay or WeChat payment then leads to paySuccess.
 */
package com.valvozo.greenbus.module.buyticket.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvozo.greenbus.GreenBusApplication;
import com.valvozo.greenbus.GreenBusConfig;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.pay.alipay.PayResult;
import com.valvozo.greenbus.base.ui.BaseActivity;
import com.valvozo.greenbus.base.ui.CommonTopBarView;
import com.valvozo.greenbus.base.utils.NetUtils;
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.base.utils.UrlSelect;
import com.valvozo.greenbus.base.widgets.calendar.CalendarVo;
import com.valvozo.greenbus.base.widgets.calendar.MyCalendar;
import com.valvozo.greenbus.module.buyticket.vo.BuyTickerVo;
import com.valvozo.greenbus.module.buyticket.vo.SearchTicketVo;
import com.valvozo.greenbus.module.home.HomeActivity;
import com.valvozo.greenbus.module.my.ui.MyWalletActivity;
import com.valvozo.greenbus.module.my.vo.MyWalletVo;
import com.valvozo.greenbus.module.user.vo.ResponseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购票
 * 
 */
public class BuyTicketActivity extends BaseActivity {

	@ViewInject(R.id.cl)
	private MyCalendar calendar;

	@ViewInject(R.id.common_top_bar_view)
	private CommonTopBarView commonTopBarView;

	private SearchTicketVo vo; // 余票查询返回实体类

	private List<CalendarVo> list; // 日历接口集合

	private long linetimeId = -1;// 线路班次ID
	/**
	 * Both stay empty until pred or next computes a month range; request sends them exactly as
	 * stored.
	 */
	private String startDate = "";// 开始日期(上个月初)
	private String endDate = ""; // 结束日期

	private long startSiteId = -1;// 上车车站id
	private long endSiteId = -1;// 下车车站id

	private String ticketStartTime = ""; // 发车时间

	/**
	 * Kept in step with dateStr by changeList; it survives month changes because request never
	 * clears it.
	 */
	private List<CalendarVo> list_select = new ArrayList<CalendarVo>();// 选中的实体类集合
	/**
	 * Comma-terminated list of selected days in yyyy-MM-dd form, e.g. "A,B,", sent as-is when the
	 * order is created.
	 */
	private String dateStr = "";

	@ViewInject(R.id.tv_year)
	private TextView tv_year;

	long userId = 0;
	/**
	 * Overwritten with the size of the loaded day list in initCalendar.
	 */
	int numDays = 30;
	private SimpleDateFormat simpleDateFormat;
	@ViewInject(R.id.select_num_tv)
	TextView select_num_tv;
	@ViewInject(R.id.select_price)
	TextView select_price;
	@ViewInject(R.id.need_pay_tv)
	TextView need_pay_tv;
	@ViewInject(R.id.use_vouchers_tv)
	private TextView use_vouchers_tv;
	/**
	 * price_num is selected day count times price; price_pay is price_num minus the voucher
	 * amount, floored at 0.
	 */
	private double price = 0; // 单价
	private double price_num = 0;// 总价
	private double price_pay = 0;// 支付价格

	/********************************** 代金卷 **********************************/
	private MyWalletVo myWalletVo;

	/********************************** 点击日期 **********************************/

	@OnClick(R.id.tv_pre)
	public void pred(View v) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String strNow =  tv_year.getText().toString();
		// tv_year holds "yyyy-MM" once initCalendar has run; any other text, such as before the
		// first load, falls to the else branch.
		if (strNow != null && strNow.length() == 7 && strNow.contains("-")) {
			try {
				// Day 02 gives a date inside the shown month; getFirstday_Lastday_Month steps back
				// one month, so the range becomes the previous month. A parse error is swallowed
				// and no request is sent.
				Date date = df.parse(strNow + "-02");
				getFirstday_Lastday_Month(date);
				request();
			} catch (Exception e) {
			}
		} else {
			// Without a usable month label the range is sent empty, the same as on the first load.
			startDate = "";
			endDate = "";
			request();
		}
	}

	@OnClick(R.id.tv_next)
	public void next(View v) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String strNow =  tv_year.getText().toString();

		if (strNow != null && strNow.length() == 7 && strNow.contains("-")) {
			try {

				int mouth = Integer.parseInt(strNow.substring(5, 7));
				int year = Integer.parseInt(strNow.substring(0, 4));
				// Two months are added because getFirstday_Lastday_Month subtracts one. Month 05
				// becomes 07, giving a June range; 11 becomes January of the next year, giving
				// December; 12 becomes February of the next year, giving January.
				if (mouth == 11) {
					year = year + 1;
					mouth = 1;
				} else if (mouth == 12) {
					year = year + 1;
					mouth = 2;
				} else {
					mouth = mouth + 2;
				}
				// Months below 10 are zero-padded so the "yyyy-MM-dd" parse sees two digits.
				Date date = df.parse(year + "-" + (mouth < 10 ? ("0" + mouth) : mouth) + "-02");
				getFirstday_Lastday_Month(date);
				request();

			} catch (Exception e) {
			}
		} else {
			startDate = "";
			endDate = "";
			request();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mod_ticket_buy);
		ViewUtils.inject(activity);
		initUi();
		// Missing extras leave the ids at -1 and the price at 0, so every selected day would then
		// cost 0.
		linetimeId = getIntent().getLongExtra("linetimeId", -1);
		price = getIntent().getDoubleExtra("price", 0);
		startSiteId = getIntent().getLongExtra("startSiteId", -1);
		endSiteId = getIntent().getLongExtra("endSiteId", -1);
		ticketStartTime = getIntent().getStringExtra("ticketStartTime");
		// Requires user info to be present in the application; otherwise this throws.
		userId = GreenBusApplication.getInstance().getUserInfo().getId();

		// The first load sends empty startDate and endDate.
		request();
		// iwxapi must exist before weixinPayMethod runs; it is created here, once per activity.
		iwxapi = WXAPIFactory.createWXAPI(this, null);
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
		// 注册BroadCastReceiver--微信
		registerBoradcastReceiver();

	}

	private void initUi() {
		commonTopBarView.setTitle("购票");
		commonTopBarView.setBack(true);

	}

	/********************************** 请求接口 **********************************/
	private void request() {
		// Replaced before the call; only a successful response refills it and redraws the
		// calendar.
		list = new ArrayList<CalendarVo>();
		HttpUtils http = new HttpUtils();
		// A zero cache expiry makes each of these requests reach the server instead of reusing an
		// earlier response.
		http.configCurrentHttpCacheExpiry(0L);

		String url = UrlSelect.getUrl(activity, GreenBusConfig.BASE.URL_searchLinetimeRemainder,linetimeId);

		// Parameters are appended to the URL as a query string and the body is null.
		http.send(HttpRequest.HttpMethod.POST, url + "linetimeId=" + linetimeId
				+ "&startDate=" + startDate + "&endDate=" + endDate, null,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showProgressDialog("加载中……");
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeProgressDialog();
						ResponseVo<SearchTicketVo> result = JSON.parseObject(
								responseInfo.result,
								new TypeReference<ResponseVo<SearchTicketVo>>() {
								});

						// On success the shared list is replaced by the server's per-day
						// remainders and the calendar is rebuilt from it.
						if (result.isSuccess()) {
							vo = result.getData();
							list = vo.getDayRemainderTicketVOs();
							initCalendar();
						} else {
							ToastUtil.showToast(activity, result.getMessage(),
									Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeProgressDialog();
						NetUtils.fial(activity, error);
					}
				});
	}

	/********************************** 根据日期获取月初和月末 **********************************/
	private void getFirstday_Lastday_Month(Date date) {
		// Produces the month before the given date: for a date in March, startDate becomes the 1st
		// of February and endDate the last day of February.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance(); // 日历对象
		calendar.setTime(date); // 设置当前日期
		calendar.add(Calendar.MONTH, -1); // 月份减1
		Date theDate = calendar.getTime();

		GregorianCalendar gcLast = (GregorianCalendar) Calendar.getInstance();
		gcLast.setTime(theDate);
		gcLast.set(Calendar.DAY_OF_MONTH, 1);
		startDate = df.format(gcLast.getTime());

		calendar.add(Calendar.MONTH, 1); // 月份加1
		// Moving to day 1 before rolling back one day makes the result independent of month
		// length, so 28, 30 and 31-day months all work.
		calendar.set(Calendar.DAY_OF_MONTH, 1);// 把日期设置为当月第一天
		calendar.add(Calendar.DAY_OF_MONTH, -1); // 日期回滚一天，也就是上个月最后一天
		endDate = df.format(calendar.getTime());
	}

	/********************************** 使用代金卷 **********************************/
	@OnClick(R.id.my_vouchers)
	public void OnVouchersClick(View v) {
		// Passes the current total and departure time to the wallet screen; request code 1 is
		// matched in onActivityResult.
		Intent intent = new Intent(this, MyWalletActivity.class);
		intent.putExtra("flag", true);
		intent.putExtra("price_num", price_num);
		intent.putExtra("ticketStartTime", ticketStartTime);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 means a voucher was chosen, 2 means it was cleared; any other result
		// leaves the voucher state unchanged. Example: total 15 with a voucher of 20 gives
		// price_pay 0 after the floor.
		if (requestCode == 1 && resultCode == 1) {
			myWalletVo = (MyWalletVo) data.getSerializableExtra("MyWalletVo");
			use_vouchers_tv.setText(myWalletVo.getJine() + "");
			price_pay = price_num - myWalletVo.getJine();
			if (price_pay < 0) {
				price_pay = 0;
			}
			need_pay_tv.setText(price_pay + "");
		} else if (requestCode == 1 && resultCode == 2) {
			myWalletVo = null;
			use_vouchers_tv.setText("0");
			price_pay = price_num;
			need_pay_tv.setText(price_pay + "");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/********************************** 初始化日历 **********************************/
	private void initCalendar() {
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		numDays = list.size();
		if (numDays > 0) {
			// The label is the first day's "yyyy-MM", which pred and next later parse back.
			String month = "" + list.get(0).getYYYYMMDD().substring(0, 7);
			tv_year.setText(month);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = df.parse(month + "-01");
				calendar.setTheDay(list, date);
				// Reapplying the selection keeps days chosen in other months marked, since
				// list_select is not reset on reload.
				calendar.setSelected(list_select);
				calendar.setOnDaySelectListener(new MyCalendar.OnDaySelectListener() {

					@Override
					public void onDaySelectListener(int index, View view,
							CalendarVo vo) {
						changeList(vo);
						calendar.setSelected(list_select);

						int size = list_select.size();
						select_num_tv.setText("" + size);
						// Example: 3 days at price 5 gives 15; with a voucher of 4, price_pay is
						// 11.
						price_num = size * price;
						select_price.setText("" + price_num);

						if (myWalletVo != null) {
							price_pay = price_num - myWalletVo.getJine();
							if (price_pay < 0) {
								price_pay = 0;
							}
						} else {
							price_pay = price_num;
						}
						need_pay_tv.setText(price_pay + "");
					}
				});

			} catch (Exception e) {
			}
		}
	}

	private void changeList(CalendarVo vo) {
		// Days with no schedule or no remaining seats cannot be selected or deselected.
		if (vo.getLinetimeId() <= 0 || vo.getNums() <= 0) {
			return;
		}

		boolean isHas = false;
		for (int i = 0; i < list_select.size(); i++) {
			CalendarVo vo_select = list_select.get(i);
			// Days match by date string; tapping a selected day removes it from both the list and
			// dateStr, so the two stay aligned.
			if (vo_select.getYYYYMMDD().equals(vo.getYYYYMMDD())) {
				list_select.remove(i);
				dateStr = dateStr.replace(vo.getYYYYMMDD() + ",", "");
				isHas = true;
				break;
			}
		}

		if (!isHas) {
			list_select.add(vo);
			dateStr += vo.getYYYYMMDD() + ",";
		}

	}

	/********************************** 支付请求 **********************************/
	private void pay(final boolean isAlipay) {

		// Guards both payment buttons before any voucher check or network call.
		if (list_select.size() == 0) {
			ToastUtil.showToast(activity, "未选择购票日期！", Toast.LENGTH_LONG,
					Gravity.CENTER, 0, 0);
			return;
		}

		if(myWalletVo !=null){
			// Stays true unless the current time lies strictly between the voucher's start day at
			// 00:00:00 and end day at 23:59:59; a parse failure also leaves it true, which rejects
			// the voucher.
			boolean isDayFlag = true; //当前日期是否不在代金卷有效期内
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date d1 = sdf.parse(myWalletVo.getStartTime()+" 00:00:00");
				Date d2 = sdf.parse(myWalletVo.getEndTime()+" 23:59:59"); 
				Date curDate = new Date(System.currentTimeMillis());
				if(d1.before(curDate) && d2.after(curDate)){
					isDayFlag = false;
				}
			} catch (Exception e) {
			}
			// Rule 3 allows any departure, rule 1 only departures before 12:00, rule 2 only after
			// 12:00; other rule values or an unparsable departure time leave it true. A 12:00
			// departure fails both rules 1 and 2.
			boolean userDateRuleFlag = true; //发车时间是否不符合代金卷的使用时段规则
			String ticketStartTime = getIntent().getStringExtra("ticketStartTime");
			if(myWalletVo.getUseDateRule() == 3 ){
				userDateRuleFlag = false;
			}else if(myWalletVo.getUseDateRule() == 1){
				try {
					SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
					Date  t1=sdf2.parse(ticketStartTime);
					Date  t2=sdf2.parse("12:00");
					if(t1.before(t2)){
						userDateRuleFlag = false;
					}else{
						userDateRuleFlag = true;
					}
				} catch (Exception e) {
				}
			}else if(myWalletVo.getUseDateRule() == 2){
				try {
					SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
					Date  t1=sdf2.parse(ticketStartTime);
					Date  t2=sdf2.parse("12:00");
					if(t1.after(t2)){
						userDateRuleFlag = false;
					}else{
						userDateRuleFlag = true;
					}
				} catch (Exception e) {
				}
			}
			
			// Any one failing condition blocks payment: a minimum spend of 20 against a total of
			// 15 is rejected even when the dates and rules pass.
			if( myWalletVo.getUseBaseJine() >  price_num || userDateRuleFlag || isDayFlag ){
				ToastUtil.showToast(activity, "不满足使用该代金券的条件！", Toast.LENGTH_LONG,
						Gravity.CENTER, 0, 0);
				return;
			}
		}

		// Sent empty when no voucher is applied.
		String djjId = "";
		if (myWalletVo != null && myWalletVo.getId() > 0) {
			djjId = myWalletVo.getId() + "";
		}
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0L);
		String url = "";
		// Each provider uses its own order-creation endpoint; the response carries either an
		// Alipay sign string or a WeChat unified order.
		if (isAlipay) {
			url = UrlSelect
					.getUrl(activity, GreenBusConfig.BASE.URL_genOrderform, linetimeId);
		} else {
			url = UrlSelect.getUrl(activity, GreenBusConfig.BASE.URL_genOrderformWX,
					linetimeId);
		}
		// dateStr is sent with its trailing comma.
		http.send(HttpRequest.HttpMethod.POST, url + "userId=" + userId
				+ "&linetimeId=" + linetimeId + "&dateStr=" + dateStr
				+ "&djjId=" + djjId + "&startSiteId=" + startSiteId
				+ "&endSiteId=" + endSiteId, null, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				showProgressDialog("加载中……");
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ResponseVo<BuyTickerVo> result = JSON.parseObject(
						responseInfo.result,
						new TypeReference<ResponseVo<BuyTickerVo>>() {
						});

				if (result.isSuccess()) {
					BuyTickerVo vo = result.getData();

					// Stored so paySuccess can report this order after the provider returns.
					orderNum = vo.getOrderNum();
					orderTime = vo.getOrderTime();
					// When the voucher covers the whole total, no provider is called and the order
					// is reported paid at once.
					if (price_pay == 0) {
						paySuccess();
					} else if (isAlipay) {
						pay(vo.getSign());
					} else {
						weixinPayMethod(vo.getUnifiedorder());
					}
				} else {
					ToastUtil.showToast(activity, result.getMessage(),
							Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
				}
				// The dialog closes here on both branches, after the payment flow has been
				// started.
				closeProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeProgressDialog();
				NetUtils.fial(activity, error);
			}
		});
	}

	@OnClick(R.id.alipay)
	public void OnAlipayBtClieck(View v) {

		pay(true);

	}

	@OnClick(R.id.weixinpay)
	public void OnWeixinBtClieck(View v) {

		pay(false);

	}

	// <!-------------------------------- 支付宝 -------------------------------->
	public static final String PARTNER = "";
	public static final String SELLER = "";
	public static final String RSA_PRIVATE = "";
	public static final String RSA_PUBLIC = "";

	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created on the UI thread during construction, so handleMessage runs on the main thread and
	 * can show toasts and start activities.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtil.showToast(activity, "支付成功", Toast.LENGTH_LONG,
							Gravity.CENTER, 0, 0);
					paySuccess();

				} else if (TextUtils.equals(resultStatus, "8000")) {
					ToastUtil.showToast(activity, "订单正在处理中",
							Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
					finish();
				} else if (TextUtils.equals(resultStatus, "4000")) {
					ToastUtil.showToast(activity, "订单支付失败",
							Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
					finish();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					ToastUtil.showToast(activity, "您已取消支付",
							Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
				} else if (TextUtils.equals(resultStatus, "6002")) {
					ToastUtil.showToast(activity, "网络连接错误",
							Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
				} else {
					ToastUtil.showToast(activity, "支付失败", Toast.LENGTH_LONG,
							Gravity.CENTER, 0, 0);
				}

				break;
			}
			case SDK_CHECK_FLAG: {
				ToastUtil.showToast(activity, "检查结果为：" + msg.obj,
						Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Overload taking the Alipay sign string; PayTask.pay blocks until the Alipay flow returns, so
	 * it runs on a new thread and hands the result back through mHandler.
	 */
	private void pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The raw result string travels as msg.obj and is parsed by PayResult in
				// handleMessage.
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	// <!-------------------------------- 微信支付 -------------------------------->

	public static final String WEIXIN_SUCCESS = "0";
	public static final String WEIXIN_FAIL = "-1";
	public static final String WEIXIN_CANNEL = "-2";

	protected IWXAPI iwxapi;

	protected void weixinPayMethod(String payInfo) {

		try {
			// payInfo must be a JSON object with appid, packageValue, noncestr, partnerid,
			// prepayid, timestamp and sign; a missing key throws JSONException, which is only
			// printed.
			JSONObject json = new JSONObject(payInfo);
			PayReq req = new PayReq();
			req.appId = json.getString("appid");
			req.packageValue = json.getString("packageValue");
			req.nonceStr = json.getString("noncestr");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.timeStamp = json.getString("timestamp");
			req.sign = json.getString("sign");
			// When checkArgs fails, no request reaches WeChat and the user only sees a toast.
			if (!req.checkArgs()) {
				ToastUtil.showToast(activity, "微信支付参数不合法",
						Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
			} else {
				iwxapi.sendReq(req);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the success action triggers paySuccess; failure and cancel keep the screen open so the
	 * user can pay again.
	 */
	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(WEIXIN_SUCCESS)) {
				ToastUtil.showToast(activity, "支付成功", Toast.LENGTH_LONG,
						Gravity.CENTER, 0, 0);
				paySuccess();

			}

			if (action.equals(WEIXIN_FAIL)) {
				ToastUtil.showToast(activity, "交易失败", Toast.LENGTH_LONG,
						Gravity.CENTER, 0, 0);
			}

			if (action.equals(WEIXIN_CANNEL)) {
				ToastUtil.showToast(activity, "交易取消", Toast.LENGTH_LONG,
						Gravity.CENTER, 0, 0);
			}
		}
	};

	protected void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(WEIXIN_SUCCESS);
		myIntentFilter.addAction(WEIXIN_FAIL);
		// 注册广播
		myIntentFilter
				.addAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		// Registered with LocalBroadcastManager, so it only receives broadcasts sent through
		// LocalBroadcastManager inside this app's process.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// Unregistering pairs with the registration made in onCreate.
		super.onDestroy();
		// 销毁广播
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Both are filled from the order response in pay(boolean) before any payment path runs.
	 */
	String orderNum = "";
	String orderTime = "";

	/**
	 * Reports the order as paid with an empty payTime; the response is ignored and navigation
	 * happens right away without waiting for it.
	 */
	public void paySuccess() {
		String payTime = "";

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0L);
		String url = UrlSelect.getUrl(activity, GreenBusConfig.BASE.URL_paySuccess,
				linetimeId);
		http.send(HttpRequest.HttpMethod.POST, url + "orderNum=" + orderNum + "&payTime="
				+ payTime, null, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
		
		// Opens the home screen on tab 2 and closes this screen, so the back button does not
		// return here.
		startActivity(new Intent(activity,HomeActivity.class).putExtra("tab", 2));
		finish();
	}
}
