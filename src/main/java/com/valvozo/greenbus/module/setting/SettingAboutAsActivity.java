/*
 * Shows the about-us web page from a fixed server address in a WebView under the common top bar
 * with a back button.
 */
package com.valvozo.greenbus.module.setting;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.BaseActivity;
import com.valvozo.greenbus.base.ui.CommonTopBarView;

public class SettingAboutAsActivity extends BaseActivity {

	@ViewInject(R.id.common_top_bar_view)
	private CommonTopBarView commonTopBarView;
	
	@ViewInject(R.id.webView_wv)
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mod_about);
		ViewUtils.inject(this);
		initUI();
	}

	private void initUI() {
		commonTopBarView.setTitle(R.string.setting_about_us);
		commonTopBarView.setBack(true);

		// Default caching plus DOM storage lets the page use the browser's local storage APIs.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); 
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadUrl("http://203.0.113.20/greenbus-webapp/common/aboutus.html");
		// Loading the link and returning true keeps every clicked link inside this WebView instead
		// of passing it to an external browser.
		webView.setWebViewClient(new WebViewClient(){    
		    @Override    
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {    
		        //重写此方法,然后使用WebView来打开网页   
		    	view.loadUrl(url);
		        return true;    
		    }  
		});  
	}
}
