/* Stand-in for AMap's GPS listener f (old location API): the second GPS listener of d, handing fixes as e does. */
package com.amap.api.location;

class f extends e {

	f(d locator) {
		super(locator);
	}
}
