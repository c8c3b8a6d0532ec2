/*
 * Builds a DownloadManager request for a package file from the stored URL, title and description,
 * and queues it with the system download service; the constructor only stores the values.
 */
package com.valvozo.greenbus.base.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * 用系统下载管理器下载新版本安装包
 */
public class ApkDownLoad {

	private final Context context;
	private final String url;
	private final String title;
	private final String description;

	public ApkDownLoad(Context context, String url, String title, String description) {
		this.context = context;
		this.url = url;
		this.title = title;
		this.description = description;
	}

	/**
	 * Each call queues a new download and returns the id DownloadManager assigns, which is needed
	 * to query or cancel it later.
	 */
	public long execute() {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(title);
		request.setDescription(description);
		request.setMimeType("application/vnd.android.package-archive");
		return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
