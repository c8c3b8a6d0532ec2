/*
 * Stand-in for AMap's AMapLocation (old location API): an Android fix, with the address, city and
 * city code of the nearest place of the POI stand-in's place list.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.poisearch.PlaceList;

public class AMapLocation extends Location {

	private final PlaceList.Place place;

	public AMapLocation(Location location) {
		super(location);
		place = PlaceList.nearest(location.getLatitude(), location.getLongitude());
	}

	public String getAddress() {
		return place.address;
	}

	public String getCity() {
		return place.city;
	}

	public String getCityCode() {
		return place.cityCode;
	}
}
