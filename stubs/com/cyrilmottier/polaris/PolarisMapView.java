package com.cyrilmottier.polaris;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Polaris' PolarisMapView: draws its annotations as clickable pin views; a tap on a
 * pin selects it and shows the callout, a click on the callout goes to the selection listener.
 * User tracking hands the system LocationManager's GPS fixes to the given LocationListener
 * between onStart and onStop.
 */
public class PolarisMapView extends MapView {

	public interface OnRegionChangedListener {
		void onRegionChanged(PolarisMapView mapView);

		void onRegionChangeConfirmed(PolarisMapView mapView);
	}

	public interface OnAnnotationSelectionChangedListener {
		void onAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView, int position,
				Annotation annotation);

		void onAnnotationDeselected(PolarisMapView mapView, MapCalloutView calloutView, int position,
				Annotation annotation);

		void onAnnotationClicked(PolarisMapView mapView, MapCalloutView calloutView, int position,
				Annotation annotation);
	}

	private final List<Annotation> _annotations = new ArrayList<Annotation>();
	private final List<ImageView> _pins = new ArrayList<ImageView>();
	private MapCalloutView _calloutView;
	private int _selected = -1;
	private OnRegionChangedListener _regionListener;
	private OnAnnotationSelectionChangedListener _selectionListener;
	private boolean _started;
	private boolean _tracking;
	private LocationListener _locationListener;

	public PolarisMapView(Context context) {
		super(context);
		init();
	}

	public PolarisMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		_calloutView = new MapCalloutView(getContext());
		_calloutView.setVisibility(GONE);
		_calloutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_selected >= 0 && _selectionListener != null) {
					_selectionListener.onAnnotationClicked(PolarisMapView.this, _calloutView,
							_selected, _annotations.get(_selected));
				}
			}
		});
		addView(_calloutView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setAnnotations(List<Annotation> annotations, int drawableId) {
		setSelectedAnnotation(-1);
		for (ImageView pin : _pins) {
			removeView(pin);
		}
		_pins.clear();
		_annotations.clear();
		_annotations.addAll(annotations);
		for (int i = 0; i < _annotations.size(); i++) {
			final int position = i;
			ImageView pin = new ImageView(getContext());
			pin.setImageResource(drawableId);
			pin.setContentDescription(_annotations.get(i).getTitle());
			pin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedAnnotation(position);
				}
			});
			_pins.add(pin);
			addView(pin, i, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		requestLayout();
	}

	/** Selects the annotation at position and shows its callout; -1 deselects. */
	public void setSelectedAnnotation(int position) {
		if (position == _selected) {
			return;
		}
		if (_selected >= 0) {
			int previous = _selected;
			_selected = -1;
			_calloutView.setVisibility(GONE);
			if (_selectionListener != null) {
				_selectionListener.onAnnotationDeselected(this, _calloutView, previous,
						_annotations.get(previous));
			}
		}
		if (position >= 0) {
			_selected = position;
			Annotation annotation = _annotations.get(position);
			_calloutView.setTitle(annotation.getTitle());
			_calloutView.setSubtitle(annotation.getSnippet());
			_calloutView.setVisibility(VISIBLE);
			_calloutView.bringToFront();
			requestLayout();
			if (_selectionListener != null) {
				_selectionListener.onAnnotationSelected(this, _calloutView, position, annotation);
			}
		}
	}

	public void setOnRegionChangedListenerListener(OnRegionChangedListener listener) {
		_regionListener = listener;
	}

	public void setOnAnnotationSelectionChangedListener(OnAnnotationSelectionChangedListener listener) {
		_selectionListener = listener;
	}

	@Override
	protected void onRegionChange() {
		requestLayout();
		// Both callbacks fire at once on every move here, unlike Polaris, which confirms a region
		// change only after the map stops moving.
		if (_regionListener != null) {
			_regionListener.onRegionChanged(this);
			_regionListener.onRegionChangeConfirmed(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Each pin's tip (its bottom centre) sits on its point; the callout sits above its pin.
		for (int i = 0; i < _pins.size(); i++) {
			ImageView pin = _pins.get(i);
			float[] offset = offsetFromCenter(_annotations.get(i).getPoint());
			pin.setTranslationX(offset[0]);
			pin.setTranslationY(offset[1] - pin.getHeight() / 2f);
			if (i == _selected) {
				_calloutView.setTranslationX(offset[0]);
				_calloutView.setTranslationY(offset[1] - pin.getHeight() - _calloutView.getHeight() / 2f);
			}
		}
	}

	/**
	 * Shows no button and no position marker here, unlike Polaris; it only passes GPS fixes, the
	 * last known one first, to the listener while started.
	 */
	public void setUserTrackingButtonEnabled(boolean enabled, LocationListener listener) {
		stopTracking();
		_tracking = enabled;
		_locationListener = listener;
		if (_started) {
			startTracking();
		}
	}

	public void onStart() {
		_started = true;
		startTracking();
	}

	public void onStop() {
		_started = false;
		stopTracking();
	}

	private void startTracking() {
		if (!_tracking || _locationListener == null) {
			return;
		}
		LocationManager locationManager = (LocationManager) getContext().getSystemService(
				Context.LOCATION_SERVICE);
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) {
			_locationListener.onLocationChanged(last);
		}
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, _locationListener);
	}

	private void stopTracking() {
		if (_locationListener != null) {
			LocationManager locationManager = (LocationManager) getContext().getSystemService(
					Context.LOCATION_SERVICE);
			locationManager.removeUpdates(_locationListener);
		}
	}
}
