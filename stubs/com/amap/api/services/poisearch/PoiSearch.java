/*
 * Stand-in for AMap's PoiSearch (its server can't be had): searches the place list of PlaceList by
 * keyword (name or address), city and bound, nearest first, one page at a time.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String keyword;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 0;

		/**
		 * The type argument is ignored here, so places of every kind match, whereas AMap filters
		 * the query by POI type.
		 */
		public Query(String keyword, String type, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.city = city == null ? "" : city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public void setLimitDiscount(boolean limitDiscount) {
		}

		public void setLimitGroupbuy(boolean limitGroupbuy) {
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		/**
		 * isDistanceSort is ignored: whenever a bound is set, results are sorted nearest first.
		 */
		public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
			this.center = center;
			this.radius = radius;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	/**
	 * Unlike AMap, the search runs at once on the calling thread against the local list, and only
	 * the answer is posted to the main looper. rCode is always 0 here.
	 */
	public void searchPOIAsyn() {
		final PoiResult result = search();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPoiSearched(result, 0);
			}
		});
	}

	private PoiResult search() {
		List<PlaceList.Place> found = new ArrayList<PlaceList.Place>();
		Map<String, SuggestionCity> elsewhere = new LinkedHashMap<String, SuggestionCity>();
		for (PlaceList.Place place : PlaceList.PLACES) {
			if (!place.name.contains(query.keyword) && !place.address.contains(query.keyword)) {
				continue;
			}
			if (query.city.length() > 0 && !query.city.equals(place.city)) {
				elsewhere.put(place.city, new SuggestionCity(place.city, place.cityCode, place.adCode));
			} else if (bound == null || PlaceList.distance(place, bound.center.getLatitude(), bound.center.getLongitude()) <= bound.radius) {
				found.add(place);
			}
		}
		if (bound != null) {
			Collections.sort(found, new Comparator<PlaceList.Place>() {
				@Override
				public int compare(PlaceList.Place a, PlaceList.Place b) {
					LatLonPoint c = bound.center;
					return Double.compare(PlaceList.distance(a, c.getLatitude(), c.getLongitude()),
							PlaceList.distance(b, c.getLatitude(), c.getLongitude()));
				}
			});
		}
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		for (int i = query.pageNum * query.pageSize; i < found.size() && page.size() < query.pageSize; i++) {
			PlaceList.Place place = found.get(i);
			page.add(new PoiItem(place.id, new LatLonPoint(place.latitude, place.longitude), place.name, place.address));
		}
		List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
		if (found.isEmpty()) {
			suggestions.addAll(elsewhere.values());
		}
		return new PoiResult(query, page, suggestions);
	}
}
