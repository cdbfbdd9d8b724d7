package com.cyrilmottier.polaris;

import com.google.android.maps.GeoPoint;

/**
 * Stand-in for Polaris' Annotation: a map point with a title and a snippet.
 */
public class Annotation {

	private final GeoPoint _point;
	private final String _title;
	private final String _snippet;

	public Annotation(GeoPoint point, String title, String snippet) {
		_point = point;
		_title = title;
		_snippet = snippet;
	}

	public GeoPoint getPoint() {
		return _point;
	}

	public String getTitle() {
		return _title;
	}

	public String getSnippet() {
		return _snippet;
	}
}
