// Stand-in for Google Maps, a renderer and a service that can't be had here; see README.md.
package com.google.android.gms.maps.model;

/**
 * Stand-in for a Google Maps rectangle between two corners.
 */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
				&& point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
	}
}
