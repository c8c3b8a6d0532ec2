/*
 * Registers GPS location and status listeners on the main looper, and b() removes them again.
 * Satellite-status events reach a(int, GpsStatus) through g. That method counts the satellites
 * used in the current fix: three or more stamp e.i with elapsed realtime, and a stop event calls
 * e.b(false).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Iterator;

/**
 * 获得GPS信息
 */
public class d {

	Context f;
	public LocationManager a = null;

	a e;
	a.a_2 d;
	
	// second GPS listener with a fixed 5 s interval
    LocationListener b = new e(this);  
    LocationListener c = new f(this);  
    private final GpsStatus.Listener g = new g(this); 

	/**
	 * Only stores references; nothing is registered until a(long, float) runs.
	 */
	d(Context context, LocationManager locationManager,
			a.a_2 locationCallback,
			a gpsState) {

		this.f = context;
		this.a = locationManager;
		this.e = gpsState;

		this.d = locationCallback;
	}

	/**
	 * Registers g, then c with the caller's interval and distance, then b. Any Throwable is
	 * printed and swallowed, so a failure partway leaves the earlier registrations in place until
	 * b().
	 */
	void a(long minTime,float minDistance) {
		try {
			Looper looper = f.getMainLooper();

			// Callbacks still use the main looper; prepare only gives this thread a looper if it
			// lacks one.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}

			a.addGpsStatusListener(g);
			a.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, c, looper);
			a.requestLocationUpdates(  
	                LocationManager.GPS_PROVIDER,  
	                5000, 0, b, looper);  

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	void a() {
	}

	/**
	 * Undoes all three registrations made in a(long, float).
	 */
	void b() {
		if (c != null) {
			a.removeUpdates(c);
	    }
		if(g != null) {
			a.removeGpsStatusListener(g);
		}
		if(b !=null)
		{
			a.removeUpdates(b);
		}
	}

	void a(int event, GpsStatus gpsStatus) {
		if (event == 4) { // GpsStatus.GPS_EVENT_SATELLITE_STATUS
			int maxNumOfSv = gpsStatus.getMaxSatellites();
			Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
			// count the satellites used in the current fix
			int usedCount = 0;
			// The loop also stops once usedCount passes getMaxSatellites().
			while (iters.hasNext() && usedCount <= maxNumOfSv) {
				GpsSatellite svid = iters.next();
				if (svid.usedInFix()) {
					usedCount++;
				}

			}
			
			
			// Example: four satellites with three usedInFix gives usedCount 3, so e.i is set; with
			// two it stays unchanged.
			if (usedCount >= 3)
				e.i = SystemClock.elapsedRealtime();

		} else if (event == 1) {// GpsStatus.GPS_EVENT_STARTED

		} else if (event == 2) {// GpsStatus.GPS_EVENT_STOPPED
			e.b(false);
		}
	}

}
