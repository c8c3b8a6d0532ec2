/*
 * Personal-center tab: shows the stored user's name or a login prompt, and sends taps on its rows
 * to ticket, order, wallet and settings screens. init runs after injection, attaches the shared
 * onClickListener to the row layouts and sets texts and visibility from the user info held by
 * GreenBusApplication. Each row opens LoginActivity with request code 1 when no user is stored,
 * otherwise its own screen. Logout clears the stored user and asks HomeActivity to reload; the
 * share button builds and shows a OnekeyShare dialog.
 */
package com.valvozo.greenbus.module.my.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.greenbus.GreenBusApplication;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.BaseFragment;
import com.valvozo.greenbus.module.home.HomeActivity;
import com.valvozo.greenbus.module.setting.SettingActivity;
import com.valvozo.greenbus.module.user.ui.LoginActivity;
import com.valvozo.greenbus.module.user.vo.UserInfoVo;

/**
 * 首页：个人中心
 * 
 */
public class MyFragment extends BaseFragment {

	@ViewInject(R.id.ticket_layout)
	private RelativeLayout ticketLayout;
	@ViewInject(R.id.order_layout)
	private RelativeLayout orderLayout;
	@ViewInject(R.id.wallet_layout)
	private RelativeLayout walletLayout;
	@ViewInject(R.id.setting_layout)
	private RelativeLayout settingLayout;

	@ViewInject(R.id.phone_layout)
	private LinearLayout phone_layout;

	@ViewInject(R.id.phone_tv)
	private TextView phone_tv;

	@ViewInject(R.id.exit_btn)
	private TextView exit_btn;

	@ViewInject(R.id.login_btn)
	private TextView login_btn;
	@ViewInject(R.id.tel_tv)
	private TextView tel_tv;

	/**
	 * Asks for confirmation before logging out; only the positive button changes any state.
	 */
	@OnClick(R.id.exit_btn)
	public void exit(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cleared before ReloadData so the reload sees the logged-out state; the host
				// activity must be a HomeActivity for the cast to succeed.
				GreenBusApplication.getInstance().clearUserInfo();
				((HomeActivity) getActivity()).ReloadData();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@OnClick(R.id.login_btn)
	public void login(View view) {
		// Started through the host activity, so the result with request code 1 reaches the
		// activity's onActivityResult rather than this fragment's.
		getActivity().startActivityForResult(
				new Intent(getActivity(), LoginActivity.class), 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.mod_tab_my_home, container, false);
		ViewUtils.inject(this, view);
		// Stored here for the share dialog and the other BaseFragment helpers.
		activity = this.getActivity();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Needs the injected views, so it must follow onCreateView.
		init();
	}

	public void init() {
		ticketLayout.setOnClickListener(onClickListener);
		orderLayout.setOnClickListener(onClickListener);
		walletLayout.setOnClickListener(onClickListener);
		settingLayout.setOnClickListener(onClickListener);
		phone_layout.setOnClickListener(onClickListener);
		// A null user info means nobody is logged in; the texts and buttons below are chosen from
		// that.
		if (GreenBusApplication.getInstance().getUserInfo() == null) {
			phone_tv.setText("请点击登录");
			exit_btn.setVisibility(View.GONE);
			login_btn.setVisibility(View.GONE);
			tel_tv.setVisibility(View.GONE);
		} else {
			UserInfoVo userInfo = GreenBusApplication.getInstance()
					.getUserInfo();
			phone_tv.setText("" + userInfo.getUsername());
			exit_btn.setVisibility(View.VISIBLE);
			login_btn.setVisibility(View.GONE);
			tel_tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 回调
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		// Every row case except phone_layout follows the same pattern: a login check, then the
		// target screen.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ticket_layout:
				// startActivityForResult returns at once, so the second check still sees the same
				// stored state; a logged-out tap only opens login, and the target screen needs a
				// later tap.
				if (GreenBusApplication.getInstance().getUserInfo() == null) {
					getActivity().startActivityForResult(
							new Intent(getActivity(), LoginActivity.class), 1);
				}
				if (GreenBusApplication.getInstance().getUserInfo() != null) {
					getActivity().startActivity(
							new Intent(getActivity(), MyTicketActivity.class));
				}

				break;
			case R.id.order_layout:
				if (GreenBusApplication.getInstance().getUserInfo() == null) {
					getActivity().startActivityForResult(
							new Intent(getActivity(), LoginActivity.class), 1);
				}
				if (GreenBusApplication.getInstance().getUserInfo() != null) {
					getActivity()
							.startActivity(
									new Intent(getActivity(),
											MyOrderMainActivity.class));
				}

				break;
			case R.id.wallet_layout:
				if (GreenBusApplication.getInstance().getUserInfo() == null) {
					getActivity().startActivityForResult(
							new Intent(getActivity(), LoginActivity.class), 1);
				}
				if (GreenBusApplication.getInstance().getUserInfo() != null) {
					getActivity().startActivity(
							new Intent(getActivity(), MyWalletActivity.class));
				}

				break;
			case R.id.setting_layout:

				if (GreenBusApplication.getInstance().getUserInfo() == null) {
					getActivity().startActivityForResult(
							new Intent(getActivity(), LoginActivity.class), 1);
				}
				if (GreenBusApplication.getInstance().getUserInfo() != null) {
					getActivity().startActivity(
							new Intent(getActivity(), SettingActivity.class));
				}
				break;
			// The phone row acts only when logged out, where it shows the login prompt.
			case R.id.phone_layout:

				if (GreenBusApplication.getInstance().getUserInfo() == null) {
					getActivity().startActivityForResult(
							new Intent(getActivity(), LoginActivity.class), 1);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reached through the annotation that ViewUtils.inject processes; nothing in this class calls
	 * it directly.
	 */
	@OnClick(R.id.btn_tab_my_share)
	private void clickShare(View v) {

		// The SDK is initialised before the OnekeyShare dialog is built.
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(getString(R.string.sharetitle));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://203.0.113.20/greenbus-webapp/common/share.html");
		// text是分享文本
		oks.setText(getString(R.string.share));
		oks.setImageUrl("http://203.0.113.20/fileserver/greenbus/share/ic_launcher.png");
		oks.setUrl("http://203.0.113.20/greenbus-webapp/common/share.html");
		// comment是我对这条分享的评论
		oks.setComment("绿巴巴士");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://203.0.113.20/greenbus-webapp/common/share.html");

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// Uses the activity stored in onCreateView as the dialog's context.
		oks.show(activity);

	}

}
