// Stand-in for Google Maps, a renderer and a service that can't be had here; see README.md.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the map's projection: the region that a map of the given size in dp shows around
 * the camera, on the Web Mercator world that is 256 dp wide at zoom 0.
 */
public class Projection {
	private final CameraPosition camera;
	private final float widthDp, heightDp;

	Projection(CameraPosition camera, float widthDp, float heightDp) {
		this.camera = camera;
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}

	public VisibleRegion getVisibleRegion() {
		double worldDp = 256 * Math.pow(2, camera.zoom);
		double lngSpan = Math.min(360, widthDp / worldDp * 360);
		double centerY = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2));
		double halfY = heightDp / 2 / worldDp * 2 * Math.PI;
		LatLng southwest = new LatLng(latitudeOf(centerY - halfY), camera.target.longitude - lngSpan / 2);
		LatLng northeast = new LatLng(latitudeOf(centerY + halfY), camera.target.longitude + lngSpan / 2);
		return new VisibleRegion(new LatLngBounds(southwest, northeast));
	}

	private static double latitudeOf(double mercatorY) {
		return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
	}
}
