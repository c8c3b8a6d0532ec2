/*
 * Shows a toast with the caller's duration, gravity and pixel offsets. Example: Gravity.CENTER
 * with 0, 0 centres it on screen.
 */
package com.valvozo.greenbus.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public class ToastUtil {

	public static void showToast(Context context, String message, int duration, int gravity, int xOffset, int yOffset) {
		Toast toast = Toast.makeText(context, message, duration);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}
}
