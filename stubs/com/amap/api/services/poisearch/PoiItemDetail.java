/* Stand-in for AMap's PoiItemDetail (POI search): no detail search runs here. */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
