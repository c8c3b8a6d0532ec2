/*
 * Shows a confirm dialog on the given activity, which must still be running. Confirm dismisses it
 * and calls GreenBusApplication's exit; cancel only dismisses.
 */
package com.valvozo.greenbus.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valvozo.greenbus.GreenBusApplication;

/**
 * 退出应用
 */
public class ExitUtil {

	public static void exitDialog(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确认退出绿巴巴士吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is closed before exit starts.
						dialog.dismiss();
						GreenBusApplication.getInstance().exit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
