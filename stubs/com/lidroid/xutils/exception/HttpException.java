/* Stand-in for xUtils 2's HttpException: a request that failed, or that the server answered with an error status. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}
}
