/*
 * Treats null or whitespace-only strings as empty.
 */
package com.valvozo.greenbus.base.push;

/**
 * 推送工具
 */
public class ExampleUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
