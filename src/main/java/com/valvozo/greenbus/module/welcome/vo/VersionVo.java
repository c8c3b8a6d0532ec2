package com.valvozo.greenbus.module.welcome.vo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 版本信息
 */
@Table(name = "versionVo")
public class VersionVo implements Serializable {

	/**
	 * Fixed at 1 with no setter, so saveOrUpdate of any new instance overwrites the same row; the
	 * update tests rely on this to swap in a version with a different flag.
	 */
	@Id
	@NoAutoIncrement
	private int _id = 1;

	/** 最新版本号 */
	private int version;
	/** 可用的最低版本号 */
	private int minVersion;
	/** 更新说明 */
	private String des;
	/** 安装包地址 */
	private String downloadUrl;
	/** 2: 强制更新, 1: 普通更新, 0: 已是最新 */
	private int flag;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getMinVersion() {
		return minVersion;
	}

	public void setMinVersion(int minVersion) {
		this.minVersion = minVersion;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
