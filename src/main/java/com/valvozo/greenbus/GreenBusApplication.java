/*
 * Holds a static instance set in onCreate, which also starts JPush and network detection. It keeps
 * a list of open activities and the user profile, cached in userInfo and persisted in the private
 * "userInfo" SharedPreferences. getUserInfo rebuilds the cache from those preferences. setUserInfo
 * and setUserInfoWithDate write them, and CheckLoginTimeOut either clears them or refreshes
 * loginDate.
 */
package com.valvozo.greenbus;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.valvozo.greenbus.base.utils.NetUtils;
import com.valvozo.greenbus.module.user.vo.UserInfoVo;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class GreenBusApplication extends Application {

	/**
	 * Null until onCreate runs.
	 */
	private static GreenBusApplication instance;
	public boolean isNetOk = true;
	private UserInfoVo userInfo;
	/**
	 * Kept in insertion order, so the last element is the most recently added activity.
	 */
	private List<Activity> activitys = new LinkedList<Activity>(); // activity容器
	private SharedPreferences sp;

	public static GreenBusApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		NetUtils.initNetworkConnected();
	}

	/**
	 * 增加Activity
	 */
	public void addActivity(Activity activity) {
		// An activity already in the list is not added a second time.
		if (!activitys.contains(activity)) {
			activitys.add(activity);
		}
	}

	/**
	 * 删除Activity
	 */
	public void removeActivity(Activity activity) {
		if (activitys.contains(activity)) {
			activitys.remove(activity);
		}
	}

	/**
	 * A single activity reports 0, not 1: size 1 gives 0, size 2 gives 2.
	 */
	public int getActivityCount() {
		if (activitys != null && activitys.size() > 1) {
			return activitys.size();
		}
		return 0;
	}

	/**
	 * Returns the most recently added activity, or null when the list is empty.
	 */
	public Activity getLastActivity() {
		Activity activity = null;
		int lastIndex;
		try {
			if (activitys != null && activitys.size() != 0) {

				lastIndex = activitys.size() - 1;
				activity = activitys.get(lastIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity = null;
		}
		return activity;
	}

	/**
	 * 取消掉所有Activity并销毁本应用程序
	 */
	public void exit() {
		// Finishes every tracked activity, then System.exit(0) ends the process without clearing
		// the list.
		for (Activity activity : activitys) {
			activity.finish();
		}
		System.exit(0);
	}

	public UserInfoVo getUserInfo() {
		// Loads only while nothing is cached; an absent or zero id leaves userInfo null, so every
		// call rereads the preferences.
		if (userInfo == null) {
			sp = getSharedPreferences("userInfo", MODE_PRIVATE);
			long id = sp.getLong("id", 0);
			if (id > 0) {
				userInfo = new UserInfoVo();
				userInfo.setId(sp.getLong("id", 0));
				userInfo.setActiveAddress(sp.getString("activeAddress", ""));
				userInfo.setActiveLa(sp.getFloat("activeLa", 0));
				userInfo.setActiveLo(sp.getFloat("activeLo", 0));
				userInfo.setCompanyAddress(sp.getString("companyAddress", ""));
				userInfo.setCompanyLa(sp.getFloat("companyLa", 0));
				userInfo.setCompanyLo(sp.getFloat("companyLo", 0));
				userInfo.setHomeAddress(sp.getString("homeAddress", ""));
				userInfo.setHomeLa(sp.getFloat("homeLa", 0));
				userInfo.setHomeLo(sp.getFloat("homeLo", 0));
				userInfo.setUsername(sp.getString("username", ""));
				userInfo.setAvater(sp.getString("avater", ""));
			}
		}
		return userInfo;
	}
	
	/**
	 * 检查是否需要重新登陆
	 */
	
	public boolean CheckLoginTimeOut() {
		boolean res = false;
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		long loginDate = sp.getLong("loginDate", 0);
		Date date = new Date();
		long currentDate = date.getTime();
		// 如果超过一星期没有登陆，则重新登陆
		if ((currentDate - loginDate) > 604800000) {
			clearUserInfo();
			res = true;
		} else {
			// 记录登陆时间
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("loginDate", currentDate);
			editor.commit();
		}
		return res;
	}

	public void setUserInfo(UserInfoVo userInfo) {
		this.userInfo = userInfo;
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// String concatenation stores a null field as the text "null", which getUserInfo later
		// reads back as that text.
		editor.putString("activeAddress", "" + userInfo.getActiveAddress());
		editor.putFloat("activeLa", (float) userInfo.getActiveLa());
		editor.putFloat("activeLo", (float) userInfo.getActiveLo());
		editor.putString("avater", "" + userInfo.getAvater());
		editor.putString("companyAddress", "" + userInfo.getCompanyAddress());
		editor.putFloat("companyLa", (float) userInfo.getCompanyLa());
		editor.putFloat("companyLo", (float) userInfo.getCompanyLo());
		editor.putString("homeAddress", "" + userInfo.getHomeAddress());
		editor.putFloat("homeLa", (float) userInfo.getHomeLa());
		editor.putFloat("homeLo", (float) userInfo.getHomeLo());
		editor.putString("username", "" + userInfo.getUsername());
		// Storing a positive id is what lets getUserInfo rebuild the profile later.
		editor.putLong("id", userInfo.getId());
		editor.commit();
	}

	/**
	 * 完成登录的同时记录登陆的时间
	 * 
	 * @param userInfo
	 */
	public void setUserInfoWithDate(UserInfoVo userInfo) {
		// Writes the same keys as setUserInfo plus loginDate, in one commit.
		this.userInfo = userInfo;
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("activeAddress", "" + userInfo.getActiveAddress());
		editor.putFloat("activeLa", (float) userInfo.getActiveLa());
		editor.putFloat("activeLo", (float) userInfo.getActiveLo());
		editor.putString("avater", "" + userInfo.getAvater());
		editor.putString("companyAddress", "" + userInfo.getCompanyAddress());
		editor.putFloat("companyLa", (float) userInfo.getCompanyLa());
		editor.putFloat("companyLo", (float) userInfo.getCompanyLo());
		editor.putString("homeAddress", "" + userInfo.getHomeAddress());
		editor.putFloat("homeLa", (float) userInfo.getHomeLa());
		editor.putFloat("homeLo", (float) userInfo.getHomeLo());
		editor.putString("username", "" + userInfo.getUsername());
		editor.putLong("id", userInfo.getId());
		Date date = new Date();
		long currentDate = date.getTime();
		editor.putLong("loginDate", currentDate);
		editor.commit();
	}

	/**
	 * 单纯记录时间
	 */
	public void setLoginDate() {
		// Touches only loginDate and leaves the profile keys as they are.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Date date = new Date();
		long currentDate = date.getTime();
		editor.putLong("loginDate", currentDate);
		editor.commit();
	}

	public void clearUserInfo() {
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Removes every key, including id and loginDate. The next getUserInfo returns null, and
		// the next CheckLoginTimeOut times out.
		sp.edit().clear().commit();
		userInfo = null;
	}

}
