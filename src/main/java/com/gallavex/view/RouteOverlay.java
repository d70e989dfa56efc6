/*
 * Draws an AMap search Route on an AMap as two icon markers plus a straight polyline joining the
 * start and target positions; points between them are not drawn. addMarkerLine creates the three
 * map objects and keeps their handles. removeFromMap removes whichever handles exist and clears
 * them.
 */
package com.gallavex.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.route.Route;
import com.gallavex.R;

/**
 * Draws a route on the map: a marker at its start and end and the line between them.
 */
public class RouteOverlay {

	private AMap aMap;
	private Route route;
	private Marker startMarker;
	private Marker endMarker;
	private Polyline line;

	public RouteOverlay(Context context, AMap aMap, Route route) {
		this.aMap = aMap;
		this.route = route;
	}

	/**
	 * Takes off the markers and line this overlay drew.
	 */
	public void removeFromMap() {
		// The null checks let this run before addMarkerLine or twice in a row. Clearing each
		// handle stops a second call from removing the same object again.
		if (startMarker != null) {
			startMarker.remove();
			startMarker = null;
		}
		if (endMarker != null) {
			endMarker.remove();
			endMarker = null;
		}
		if (line != null) {
			line.remove();
			line = null;
		}
	}

	/**
	 * Call removeFromMap before drawing again. A second call would overwrite the handles and leave
	 * the first markers and line on the map, out of reach of removeFromMap.
	 */
	public void addMarkerLine() {
		LatLng start = toLatLng(route.getStartPos());
		LatLng end = toLatLng(route.getTargetPos());
		startMarker = aMap.addMarker(new MarkerOptions().position(start)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
		endMarker = aMap.addMarker(new MarkerOptions().position(end)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
		line = aMap.addPolyline(new PolylineOptions().add(start, end));
	}

	/**
	 * Converts the search SDK's LatLonPoint into the maps SDK's LatLng, since the two SDKs use
	 * separate coordinate types.
	 */
	private static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
