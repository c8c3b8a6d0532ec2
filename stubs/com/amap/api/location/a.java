/* Stand-in for AMap's GPS state (old location API): when the last fix with enough satellites came, and whether GPS runs. */
package com.amap.api.location;

class a {

	long i;
	boolean j;

	void b(boolean running) {
		j = running;
	}

	/** Where the GPS locator d hands its fixes. */
	interface a_2 {
		void a(AMapLocation location);
	}
}
