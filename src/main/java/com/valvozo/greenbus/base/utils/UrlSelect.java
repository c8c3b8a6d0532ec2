/*
 * Stores the server address list in the local xUtils database. For a trip id, it picks the row
 * with the largest linetimeMin not above that id, and falls back to GreenBusConfig.BASE.URL. The
 * method name is appended in both cases.
 */
package com.valvozo.greenbus.base.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.valvozo.greenbus.GreenBusConfig;
import com.valvozo.greenbus.module.welcome.vo.UrlVo;

import java.util.List;

/**
 * 按班次选择购票服务器地址
 */
public class UrlSelect {

	/** 保存服务器地址列表 */
	public static void saveUrlList(Context context, List<UrlVo> list) {
		DbUtils db = DbUtils.create(context, GreenBusConfig.BASE.db_name, GreenBusConfig.BASE.db_code, null);
		try {
			// All rows are deleted first, so the table holds only the new list. A DbException
			// stops the loop and is only printed.
			db.deleteAll(UrlVo.class);
			for (UrlVo vo : list) {
				db.saveOrUpdate(vo);
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/** 班次所在服务器的接口地址：linetimeMin 不大于班次ID的最大一项，没有则用默认地址 */
	public static String getUrl(Context context, String method, long linetimeId) {
		UrlVo found = null;
		DbUtils db = DbUtils.create(context, GreenBusConfig.BASE.db_name, GreenBusConfig.BASE.db_code, null);
		try {
			for (UrlVo vo : db.findAll(UrlVo.class)) {
				// Example: minimums 0, 1000 and 5000 with id 3200 pick 1000. An id below every
				// minimum picks none, so the default URL is used.
				if (vo.getLinetimeMin() <= linetimeId && (found == null || vo.getLinetimeMin() > found.getLinetimeMin())) {
					found = vo;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return (found == null ? GreenBusConfig.BASE.URL : found.getUrl()) + method;
	}
}
