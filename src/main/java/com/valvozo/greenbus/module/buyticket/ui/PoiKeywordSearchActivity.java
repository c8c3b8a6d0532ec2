/*
 * Screen with a keyword box. Search ends it with result code 1 and the typed text under "keyWord"
 * for the screen that started it.
 */
package com.valvozo.greenbus.module.buyticket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.BaseActivity;
import com.valvozo.greenbus.base.ui.CommonTopBarView;

/**
 * 关键字搜索地址：输入关键字后返回地址搜索界面
 */
public class PoiKeywordSearchActivity extends BaseActivity {

	@ViewInject(R.id.common_top_bar_view)
	private CommonTopBarView commonTopBarView;

	@ViewInject(R.id.keyWord_et)
	private EditText keyWord_et;

	@OnClick(R.id.search_btn)
	public void search(View view) {
		// An empty box still returns, with an empty keyword, so callers must handle "".
		setResult(1, new Intent().putExtra("keyWord", keyWord_et.getText().toString()));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mod_poi_keyword_search);
		// inject must run after setContentView, so the annotated fields and the search click
		// binding can find their views.
		ViewUtils.inject(this);
		commonTopBarView.setTitle("地址搜索");
		commonTopBarView.setBack(true);
	}
}
