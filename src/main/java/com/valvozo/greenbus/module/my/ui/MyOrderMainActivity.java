/*
 * Hosts two fragments in one container, one for routes the user launched and one for routes they
 * enrolled in, and switches between them from a radio-group tab. The plus button in the top bar
 * opens MyLauncherActivity. When that page returns result code 2, the launched tab is selected and
 * its fragment reloads its data.
 */
package com.valvozo.greenbus.module.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.BaseFragmentActivity;
import com.valvozo.greenbus.base.ui.CommonTopBarView;

/**
 * 描述：我的预约主页面
 */
public class MyOrderMainActivity extends BaseFragmentActivity {

	private MyLaunchFragment myLaunchFragment; // 我发起的Fragment

	private MyEnrollFragment myEnrollFragment; // 我报名的Fragment

	@ViewInject(R.id.base_top_bar_view)
	private CommonTopBarView commonTopBarView; // 页面Title栏

	@ViewInject(R.id.rg_tab)
	private RadioGroup rg_tab; // 页面选项卡

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mod_myorder_main);
		ViewUtils.inject(this);
		initUI();
	}

	/**
	 * 方法：初始化UI
	 */
	private void initUI() {
		commonTopBarView.setTitle(R.string.mod_home_my_order);
		commonTopBarView.setBack(true);
		// onClickListener is a field initialised when the activity object is constructed, so it is
		// already set when initUI runs.
		commonTopBarView.setRightFunctionImage2(R.drawable.ic_add, onClickListener);
		// 设置界面数据
		myLaunchFragment = new MyLaunchFragment();
		myEnrollFragment = new MyEnrollFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Both fragments are added once and afterwards only shown or hidden, so each keeps its
		// view and data across tab switches; the launched list is shown first.
		fragmentTransaction.add(R.id.fragment_container, myLaunchFragment);
		fragmentTransaction.add(R.id.fragment_container, myEnrollFragment);
		fragmentTransaction.hide(myEnrollFragment);
		fragmentTransaction.show(myLaunchFragment);
		fragmentTransaction.commit();
		// 设置Fragment切换监听器
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm.beginTransaction();
				if (checkedId == R.id.launch_btn) {// 点击发起的按钮
					fragmentTransaction.show(myLaunchFragment);
					fragmentTransaction.hide(myEnrollFragment);
				} else { // 点击报名的按钮
					fragmentTransaction.hide(myLaunchFragment);
					fragmentTransaction.show(myEnrollFragment);
				}
				// Lets the switch commit even if it happens after the activity state has been
				// saved.
				fragmentTransaction.commitAllowingStateLoss();
			}
		});
	}

	/**
	 * Title栏 右边图片按钮监听器
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.right_function2_image) { // 点击加号时跳转
				startActivityForResult(new Intent(activity, MyLauncherActivity.class), 1);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 2) {
			// Checking the tab also fires the change listener, which shows myLaunchFragment before
			// its data is reloaded.
			rg_tab.check(R.id.launch_btn);
			myLaunchFragment.getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
