package com.google.android.maps;

/**
 * Stand-in for Google Maps v1 MapController: moves its MapView's centre and zoom at once.
 */
public class MapController {

	private final MapView _mapView;

	MapController(MapView mapView) {
		_mapView = mapView;
	}

	/**
	 * Jumps at once here; Google Maps' MapController animates the move.
	 */
	public void animateTo(GeoPoint point) {
		_mapView.moveTo(point, _mapView.getZoomLevel());
	}

	public void setCenter(GeoPoint point) {
		_mapView.moveTo(point, _mapView.getZoomLevel());
	}

	public int setZoom(int zoomLevel) {
		_mapView.moveTo(_mapView.getMapCenter(), Math.max(1, Math.min(21, zoomLevel)));
		return _mapView.getZoomLevel();
	}
}
