/*
 * Keeps the app's custom JPush message permission name as a constant.
 */
package com.valvozo.greenbus;

public final class Manifest {

	public Manifest() {
	}

	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE = "com.valvozo.greenbus.permission.JPUSH_MESSAGE";
	}
}
