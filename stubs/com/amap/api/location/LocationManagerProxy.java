/*
 * Stand-in for AMap's LocationManagerProxy (old location API; the device's positioning): fixes come
 * from Android's LocationManager, "lbs" from the network provider and "gps" through the locator d.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, Object> requests = new HashMap<AMapLocationListener, Object>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			d locator = new d(context, manager, new a.a_2() {
				@Override
				public void a(AMapLocation location) {
					listener.onLocationChanged(location);
				}
			}, new a());
			requests.put(listener, locator);
			locator.a(minTime, minDistance);
		} else {
			// Any provider other than gps, such as lbs, falls to Android's network provider here,
			// whereas AMap resolves lbs through its own positioning service.
			LocationListener network = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(new AMapLocation(location));
				}
			};
			requests.put(listener, network);
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, network, Looper.getMainLooper());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Object request = requests.remove(listener);
		if (request instanceof d) {
			((d) request).b();
		} else if (request != null) {
			manager.removeUpdates((LocationListener) request);
		}
	}

	public void destroy() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(requests.keySet())) {
			removeUpdates(listener);
		}
	}
}
