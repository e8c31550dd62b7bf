// Stand-in for Google Maps, a renderer and a service that can't be had here; see README.md.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for a marker on the stand-in map; remove() takes it off that map.
 */
public final class Marker {
	private final List<Marker> map;
	private LatLng position;
	private final String title;
	private final String snippet;

	public Marker(MarkerOptions options, List<Marker> map) {
		this.map = map;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void remove() {
		map.remove(this);
	}
}
