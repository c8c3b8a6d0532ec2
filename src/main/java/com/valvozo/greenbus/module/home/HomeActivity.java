/*
 * Main screen hosting three tabs (buy ticket, take bus and my bus) as fragments added once to one
 * container and switched by hiding and showing. On creation it injects views, builds the
 * fragments, checks a stored version record for an update and registers a receiver that toasts
 * custom push messages. That receiver is unregistered in onDestroy. Releasing the back key opens
 * an exit dialog instead of closing the screen, and result 1 on request 1 reloads every tab.
 */
package com.valvozo.greenbus.module.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.greenbus.GreenBusApplication;
import com.valvozo.greenbus.GreenBusConfig;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.helper.ApkDownLoad;
import com.valvozo.greenbus.base.push.ExampleUtil;
import com.valvozo.greenbus.base.ui.BaseFragmentActivity;
import com.valvozo.greenbus.base.utils.ExitUtil;
import com.valvozo.greenbus.base.utils.ToastUtil;
import com.valvozo.greenbus.module.buyticket.ui.BuyTicketFragment;
import com.valvozo.greenbus.module.my.ui.MyFragment;
import com.valvozo.greenbus.module.takebus.ui.TakeBusFragment;
import com.valvozo.greenbus.module.welcome.vo.VersionVo;

public class HomeActivity extends BaseFragmentActivity {

	/** 买票按钮. */
	@ViewInject(R.id.buyticket_btn)
	private Button buyTicketBtn;
	/** 坐车按钮. */
	@ViewInject(R.id.takebus_btn)
	private Button takeBusBtn;
	/** 我的巴士按钮. */
	@ViewInject(R.id.mybus_btn)
	private Button myBusBtn;

	/**
	 * Created in init and reused for the activity's lifetime. onResume, onNewIntent, onTabSelect
	 * and ReloadData all assume these fields are non-null.
	 */
	private BuyTicketFragment buyTicketFragment;
	private TakeBusFragment takeBusFragment;
	private MyFragment myFragment;

	// for receive customer msg from jpush server
	private MessageReceiver mMessageReceiver;
	/**
	 * A sender must use this action for MessageReceiver to react. The KEY_ constants name the
	 * intent extras it reads.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Static flag that onResume sets true and onPause sets false, so it tracks whether this
	 * activity is in the foreground.
	 */
	public static boolean isForeground = false;
	private Dialog dialog_gengxin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mod_home);
		// Injection has to run before init, which calls setSelected on the injected buy ticket
		// button.
		ViewUtils.inject(this);
		init();
		checkVersion();
		registerMessageReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only tab value 2 is handled. A missing extra defaults to 0 and leaves the current tab
		// unchanged.
		int tag = intent.getIntExtra("tab", 0);
		if (tag == 2) {
			onTabSelect(takeBusBtn);
			takeBusFragment.getDate();
		}
	}

	@Override
	protected void onResume() {
		isForeground = true;
		// Runs on every return to this screen, so the buy ticket tab rechecks the login state, for
		// example after the login screen closes.
		buyTicketFragment.CheckLogin();
		super.onResume();
	}

	/**
	 * 初始化.
	 */
	private void init() {
		buyTicketFragment = new BuyTicketFragment();
		takeBusFragment = new TakeBusFragment();
		myFragment = new MyFragment();
		buyTicketBtn.setSelected(true);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(R.id.fragment_container, buyTicketFragment);
		fragmentTransaction.add(R.id.fragment_container, takeBusFragment);
		fragmentTransaction.add(R.id.fragment_container, myFragment);
		// All three fragments stay attached and only their visibility changes, so each keeps its
		// state across tab switches.
		fragmentTransaction.hide(takeBusFragment);
		fragmentTransaction.hide(myFragment);
		fragmentTransaction.show(buyTicketFragment);
		fragmentTransaction.commit();
	}

	/**
	 * 选择tab.
	 * 
	 * @param view
	 *            tab视图
	 */
	public void onTabSelect(View view) {
		int id = view.getId();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// Hides every fragment and clears every button first, then shows one. A view id that
		// matches no case leaves all three hidden and unselected.
		fragmentTransaction.hide(buyTicketFragment);
		fragmentTransaction.hide(takeBusFragment);
		fragmentTransaction.hide(myFragment);
		buyTicketBtn.setSelected(false);
		takeBusBtn.setSelected(false);
		myBusBtn.setSelected(false);
		switch (id) {
		case R.id.buyticket_btn:
			/* 买票 */
			fragmentTransaction.show(buyTicketFragment);
			buyTicketBtn.setSelected(true);
			break;
		case R.id.takebus_btn:
			/* 坐车 */
			fragmentTransaction.show(takeBusFragment);
			takeBusBtn.setSelected(true);
			break;
		case R.id.mybus_btn:
			/* 我的 */
			fragmentTransaction.show(myFragment);
			myBusBtn.setSelected(true);
			break;
		default:
			break;
		}
		// commitAllowingStateLoss lets the switch go through even after state has been saved,
		// though that change may then not be restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back-key release is consumed and opens the exit dialog. Every other event, including
		// the back press-down, goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			ExitUtil.exitDialog(this);
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority places this receiver early when the broadcast is sent as an ordered
		// broadcast.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				// A null message prints as "null". For example, message "hi" with empty extras
				// gives "message : hi\n", with no extras line.
				showMsg.append("message : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}

	private void setCostomMsg(String msg) {
		// Concatenating an empty string turns a null message into "null" instead of passing null
		// to the toast.
		ToastUtil.showToast(activity, msg + "", Toast.LENGTH_LONG,
				Gravity.CENTER, 0, 0);
	}

	protected void checkVersion() {
		// A new DbUtils handle is opened on each call and closed in finally, even when the query
		// throws.
		DbUtils db = DbUtils.create(activity, GreenBusConfig.BASE.db_name, GreenBusConfig.BASE.db_code, null);
		db.configAllowTransaction(true);
		try {
			VersionVo voVersion = db.findFirst(VersionVo.class);
			if (voVersion != null) {
				// Flag 1 asks the user through a dialog, while flag 2 starts the download at once
				// without asking. Any other flag, or no stored record, does nothing.
				switch (voVersion.getFlag()) {
				case 1:
					version(voVersion, false);
					break;
				case 2:
					version(voVersion, true);
					break;
				default:
					break;
				}
			}
		} catch (DbException e) {

			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	private void version(final VersionVo vo, boolean flag) {
		// The dialog is always built but is shown only when flag is false.
		dialog_gengxin = new AlertDialog.Builder(activity)
				.setIcon(R.drawable.mod_welcome).setTitle("更新提示")
				.setMessage("" + vo.getDes())
				.setPositiveButton("后台更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the application context so the download is not tied to this
						// activity. The URL is the configured download base with the record's path
						// appended.
						new ApkDownLoad(getApplicationContext(), GreenBusConfig.BASE.URL_down + vo.getDownloadUrl(),
								"绿巴巴士", "版本升级").execute();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		if (flag) {
			new ApkDownLoad(getApplicationContext(), GreenBusConfig.BASE.URL_down + vo.getDownloadUrl(),
					"绿巴巴士", "版本升级").execute();
		} else {
			dialog_gengxin.show();
		}
	}

	@Override
	protected void onPause() {
		isForeground = false;
		// Records a login date in the application object each time this screen leaves the
		// foreground.
		GreenBusApplication.getInstance().setLoginDate();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate, which registers the receiver once per
		// creation.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/** 更新数据. */
	public void ReloadData() {
		// Refreshes all three tabs at once, not only the visible one.
		buyTicketFragment.getDate();
		takeBusFragment.getDate();
		myFragment.init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Only result 1 on request 1 triggers the full reload. Every other code goes straight
			// on to the superclass.
			if (resultCode == 1) {
				ReloadData();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
