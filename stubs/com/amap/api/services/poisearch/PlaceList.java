/*
 * The POI search stand-in's own data: the places of places.json (beside this file), which both the
 * search and the location stand-in's addresses use.
 */
package com.amap.api.services.poisearch;

import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.util.List;

public class PlaceList {

	public static class Place {
		public String id;
		public String name;
		public String address;
		public String city;
		public String cityCode;
		public String adCode;
		public double latitude;
		public double longitude;
	}

	static final List<Place> PLACES = load();

	private static List<Place> load() {
		try {
			InputStream in = PlaceList.class.getResourceAsStream("places.json");
			List<Place> places = JSON.parseArray(new String(in.readAllBytes(), "UTF-8"), Place.class);
			in.close();
			return places;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static Place nearest(double latitude, double longitude) {
		Place nearest = null;
		for (Place place : PLACES) {
			if (nearest == null || distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) {
				nearest = place;
			}
		}
		return nearest;
	}

	/** Metres between the place and the point. */
	static double distance(Place place, double latitude, double longitude) {
		double dLat = Math.toRadians(place.latitude - latitude);
		double dLon = Math.toRadians(place.longitude - longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
				* Math.cos(Math.toRadians(place.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
