/*
 * Serializable user record returned by the login request and mapped by xUtils to the "userInfo"
 * table. It holds a username, an avatar, and active, company and home addresses, each with La and
 * Lo doubles. Its table key _id is pinned to 1, and the server's id is kept separately in id.
 */
package com.valvozo.greenbus.module.user.vo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 用户信息实体对象
 * 
 */
@Table(name = "userInfo")
public class UserInfoVo implements Serializable {
	@Id
	@NoAutoIncrement
	private int _id=1;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		// Stores 1 whatever value is passed, so _id keeps its fixed value after deserialization or
		// setter calls.
		this._id = 1;
	}

	private String activeAddress;

	private double activeLa;
	private double activeLo;
	private String avater;
	private String companyAddress;
	private double companyLa;
	private double companyLo;
	private String homeAddress;
	private double homeLa;
	private double homeLo;
	/**
	 * The server-side id, separate from the table key _id.
	 */
	private long id;

	private String username;

	public String getActiveAddress() {
		return activeAddress;
	}

	public void setActiveAddress(String activeAddress) {
		this.activeAddress = activeAddress;
	}

	public double getActiveLa() {
		return activeLa;
	}

	public void setActiveLa(double activeLa) {
		this.activeLa = activeLa;
	}

	public double getActiveLo() {
		return activeLo;
	}

	public void setActiveLo(double activeLo) {
		this.activeLo = activeLo;
	}

	public String getAvater() {
		return avater;
	}

	public void setAvater(String avater) {
		this.avater = avater;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public double getCompanyLa() {
		return companyLa;
	}

	public void setCompanyLa(double companyLa) {
		this.companyLa = companyLa;
	}

	public double getCompanyLo() {
		return companyLo;
	}

	public void setCompanyLo(double companyLo) {
		this.companyLo = companyLo;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public double getHomeLa() {
		return homeLa;
	}

	public void setHomeLa(double homeLa) {
		this.homeLa = homeLa;
	}

	public double getHomeLo() {
		return homeLo;
	}

	public void setHomeLo(double homeLo) {
		this.homeLo = homeLo;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
