/* Stand-in for AMap's GPS listener f (old location API): hands each fix of Android's LocationManager to d's callback. */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

class f implements LocationListener {

	final d a;

	f(d locator) {
		this.a = locator;
	}

	@Override
	public void onLocationChanged(Location location) {
		a.e.b(true);
		a.d.a(new AMapLocation(location));
	}
}
