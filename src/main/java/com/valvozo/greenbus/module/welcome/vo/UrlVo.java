/*
 * Plain record of a picture address and a departure-interval value in minutes, stored through
 * xUtils database annotations and Serializable so it can travel in an Intent or Bundle.
 */
package com.valvozo.greenbus.module.welcome.vo;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name="urlVo")
public class UrlVo implements Serializable{
	/**
	 * 主键
	 */
	@Column(column="id")
	private int id;
	/**
	 * 发车间隔时间
	 */
	@Column(column="linetimeMin")
	private int linetimeMin;
	/**
	 * 图片地址
	 */
	@Column(column="url")
	private String url;
	public int getLinetimeMin() {
		return linetimeMin;
	}
	public void setLinetimeMin(int linetimeMin) {
		this.linetimeMin = linetimeMin;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
}
