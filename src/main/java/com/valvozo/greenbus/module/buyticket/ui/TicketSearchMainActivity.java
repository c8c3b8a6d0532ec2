/*
 * Shows a route search screen with two tabs, an outbound trip and a return trip. Each tab is
 * backed by a GoFragment built from the start and end places in the launching intent, and the
 * return one gets those places swapped. Both fragments share one container, and the radio group
 * toggles which one is visible. The top bar's right action opens either the login screen or a
 * personal screen, and results from that screen make both fragments reload.
 */
package com.valvozo.greenbus.module.buyticket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.greenbus.GreenBusApplication;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.BaseFragmentActivity;
import com.valvozo.greenbus.base.ui.CommonTopBarView;
import com.valvozo.greenbus.module.my.ui.MyLauncherActivity;
import com.valvozo.greenbus.module.user.ui.LoginActivity;

public class TicketSearchMainActivity extends BaseFragmentActivity {

	@ViewInject(R.id.base_top_bar_view)
	private CommonTopBarView commonTopBarView;

	@ViewInject(R.id.rg_tab)
	private RadioGroup rg_tab;
	@ViewInject(R.id.go_btn)
	private Button goBtn;
	/** 去程 */
	private GoFragment goFragment;
	/** 返程 */
	private GoFragment comeFragment;

	/**
	 * Reacts only to the top bar's second right action. startActivity returns without waiting, so
	 * on a logged-out tap the second check usually still sees null and only the login screen
	 * opens. A logged-in tap opens MyLauncherActivity under request code 1, which onActivityResult
	 * handles.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.right_function2_text) {
				if (GreenBusApplication.getInstance().getUserInfo() == null) {
					activity.startActivity(new Intent(
							TicketSearchMainActivity.this.activity,
							LoginActivity.class));
				}
				if (GreenBusApplication.getInstance().getUserInfo() != null) {
					startActivityForResult(new Intent(activity,
							MyLauncherActivity.class), 1);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去程、返程碎片由 initUI 按 intent 的地点重建，不恢复旧的
		super.onCreate(null);
		setContentView(R.layout.mod_ticket_searcher_main);
		ViewUtils.inject(this);

		initUI();
	}

	/**
	 * Asks both fragments to fetch their data again. It is valid only after initUI has created
	 * them, because both fields are null before that.
	 */
	public void UpdateDatas() {
		goFragment.getDate();
		comeFragment.getDate();
	}

	private void initUI() {
		// Requires the launching intent to carry extras. Both PoiItem values go to the fragments
		// exactly as read, including null when a key is absent.
		PoiItem poiItemStart = getIntent().getExtras().getParcelable(
				"poiItemStart");
		PoiItem poiItemEnd = getIntent().getExtras()
				.getParcelable("poiItemEnd");
		commonTopBarView.setTitle(R.string.mod_home_searcher_path);
		commonTopBarView.setBack(true);
		commonTopBarView.setRightFunctionText2(
				R.string.mod_home_searcher_path_custom, onClickListener);
		goFragment = new GoFragment();
		goFragment.setPoi(poiItemStart, poiItemEnd);
		// Uses the same fragment class with start and end swapped, so an A to B outbound trip
		// gives B to A here.
		comeFragment = new GoFragment();
		comeFragment.setPoi(poiItemEnd, poiItemStart);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(R.id.fragment_container, goFragment);
		fragmentTransaction.add(R.id.fragment_container, comeFragment);
		// Both fragments stay attached and only their visibility changes, so each keeps its state
		// when the tabs switch.
		fragmentTransaction.hide(comeFragment);
		fragmentTransaction.show(goFragment);
		fragmentTransaction.commit();
		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				// Any checked id other than go_btn shows the return fragment.
				if (checkedId == R.id.go_btn) {
					fragmentTransaction.show(goFragment);
					fragmentTransaction.hide(comeFragment);
				} else {
					fragmentTransaction.hide(goFragment);
					fragmentTransaction.show(comeFragment);
				}
				fragmentTransaction.commitAllowingStateLoss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 comes from MyLauncherActivity. Its result 2 moves back to the outbound tab and
		// reloads both fragments; check fires the listener above when the tab actually changes.
		// Request 2 with result 2 only reloads and leaves the current tab as it is.
		if (requestCode == 1) {
			if (resultCode == 2) {
				rg_tab.check(R.id.go_btn);
				UpdateDatas();
			}
		} else if (requestCode == 2) {
			if (resultCode == 2) {
				UpdateDatas();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
