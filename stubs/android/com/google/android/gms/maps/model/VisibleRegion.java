// Stand-in for Google Maps, a renderer and a service that can't be had here; see README.md.
package com.google.android.gms.maps.model;

/**
 * Stand-in for the part of the world a map shows.
 */
public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
