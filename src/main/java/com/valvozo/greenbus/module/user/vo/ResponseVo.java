/*
 * Generic envelope for an API answer: a success flag, a message to show, and a payload of whatever
 * type T the call returns.
 */
package com.valvozo.greenbus.module.user.vo;

import java.io.Serializable;

/**
 * 接口返回：是否成功、提示信息和数据
 */
public class ResponseVo<T> implements Serializable {

	private boolean success;
	private String message;
	/**
	 * May stay null when success is false, so callers should check the flag before reading it.
	 */
	private T data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
