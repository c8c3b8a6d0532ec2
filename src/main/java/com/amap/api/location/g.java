/*
 * Passes each status event, with the manager's current GpsStatus, to d.a(int, GpsStatus).
 */
package com.amap.api.location;

import android.location.GpsStatus;

class g implements GpsStatus.Listener {

	final d a;
	g(d locator){
		this.a = locator;
	}
	@Override
	public void onGpsStatusChanged(int event) {
		GpsStatus gpsStatus = a.a.getGpsStatus(null);    
		a.a( event,gpsStatus);
	}

}
