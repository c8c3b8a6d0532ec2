/*
 * A bottom-aligned dialog with two pickers, hours 00 to 23 and minutes in ten-minute steps, that
 * writes the chosen time as "HH:mm" into the EditText given through setView. setView must be
 * called before the dialog is shown, because onCreateView reads and pre-selects from that
 * EditText. Cancel dismisses without changing the text.
 */
package com.valvozo.greenbus.module.my.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvozo.greenbus.R;
import com.valvozo.greenbus.base.ui.PickerView;

import java.util.ArrayList;
import java.util.List;

public class TimerPickerDialogFragment extends DialogFragment {
	@ViewInject(R.id.cancel_tv)
	TextView cancel_tv;
	@ViewInject(R.id.ok_tv)
	TextView ok_tv;
	@ViewInject(R.id.hour_pv)
	PickerView hour_pv;
	@ViewInject(R.id.minute_pv)
	PickerView minute_pv;
	private List<String> list;
	private String timeSelect = "";
	private EditText editText;
	
	public void setView(EditText editText){
		this.editText = editText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mod_time_picker, container, false);
		ViewUtils.inject(this, view);
		// 提示框的点击事件

		ok_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picker labels carry 时/分 suffixes, which are removed to get digits, for example
				// "08时" and "30分" give "08:30"; the text is written only if both parts are
				// non-empty.
				String hourString = hour_pv.GetSlectString();
				if(hourString.length()>0)
				hourString = hourString.replace("时", ""); 
				String minuteString = minute_pv.GetSlectString();
				if(minuteString.length()>0)
				minuteString = minuteString.replace("分", ""); 
				
				if(hourString.length()>0&&minuteString.length()>0){
					timeSelect = hourString+":"+minuteString;
					editText.setText(timeSelect);
				}
				dismiss();
			}
		});
		cancel_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel clears timeSelect but leaves the EditText as it was.
				timeSelect = "";
				dismiss();

			}
		});

		list = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			String s = Integer.toString(i);
			if(i<10){
				s = "0" + s;
			}
			list.add(s + "时");
		}
		hour_pv.setData(list);
		list = new ArrayList<String>();
		// The entries are 00, 10, 20, 30, 40, 50, so index i matches the tens digit; "00" is
		// forced because 0*10 would give "0".
		for (int i = 0; i < 6; i++) {
			String s = Integer.toString(i * 10);
			if (i == 0)
				s = "00";
			list.add(s + "分");
		}
		minute_pv.setData(list);
		// 去除标题，
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局的位置为底部
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.BOTTOM);
		//设置编辑框传递过来的值
		String curTime = editText.getText().toString();
		// Pre-selection happens only for five-character text such as "17:40", which selects hour
		// index 17 and minute index 4 ("40分"); parseInt needs digits at those positions.
		if(curTime.length()==5){
			String hour = curTime.substring(0, 2);
			// 分钟的十位数即分钟列表中的下标
			String minutes = curTime.substring(3, 4);
			hour_pv.setSelected(Integer.parseInt(hour));
			minute_pv.setSelected(Integer.parseInt(minutes));
		}
		return view;
	}
}
