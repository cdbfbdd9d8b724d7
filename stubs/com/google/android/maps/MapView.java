package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Maps v1 MapView: a plain frame that keeps a centre and a zoom level (no
 * tiles). A drag pans the centre; points are placed on a flat grid of 256 * 2^zoom pixels for
 * 360 degrees.
 */
public class MapView extends FrameLayout {

	private GeoPoint _center = new GeoPoint(0, 0);
	private int _zoomLevel = 1;
	private final MapController _controller = new MapController(this);
	private float _lastX;
	private float _lastY;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(0xFFE8E4D8);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	public MapController getController() {
		return _controller;
	}

	public GeoPoint getMapCenter() {
		return _center;
	}

	public int getZoomLevel() {
		return _zoomLevel;
	}

	void moveTo(GeoPoint center, int zoomLevel) {
		_center = center;
		_zoomLevel = zoomLevel;
		onRegionChange();
	}

	/** Called after the centre or the zoom changed. */
	protected void onRegionChange() {
	}

	/** Pixels from the view's centre to the point, as {x, y}. */
	protected float[] offsetFromCenter(GeoPoint point) {
		// Latitude scales linearly on this flat grid, unlike the Mercator projection of Google
		// Maps, so points far from the equator sit off their true place.
		double scale = pixelsPerMicrodegree();
		return new float[] {
				(float) ((point.getLongitudeE6() - _center.getLongitudeE6()) * scale),
				(float) ((_center.getLatitudeE6() - point.getLatitudeE6()) * scale) };
	}

	private double pixelsPerMicrodegree() {
		return 256.0 * Math.pow(2, _zoomLevel) / 360e6;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			double scale = pixelsPerMicrodegree();
			int lat = _center.getLatitudeE6() + (int) ((event.getY() - _lastY) / scale);
			int lon = _center.getLongitudeE6() - (int) ((event.getX() - _lastX) / scale);
			moveTo(new GeoPoint(Math.max(-85000000, Math.min(85000000, lat)), lon), _zoomLevel);
			break;
		}
		_lastX = event.getX();
		_lastY = event.getY();
		return true;
	}
}
