// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Haelt fest, was die App auf die Karte legt (Markierungen, Linien, Kamera, Kartentyp); die MapView zeichnet es.
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final MapView view;
	final List<Marker> markers = new ArrayList<>();
	final List<Polyline> polylines = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	Location myLocation;
	OnMapClickListener mapClickListener;
	private OnMyLocationChangeListener myLocationListener;
	// GPS-Fixes des Geraets fuer die eigene Position
	private final LocationListener gps = location -> {
		myLocation = location;
		if (myLocationListener != null)
			myLocationListener.onMyLocationChange(location);
		changed();
	};

	GoogleMap(MapView view) { this.view = view; }

	private void changed() { view.postInvalidate(); }

	private void drop(Object item) {
		markers.remove(item);
		polylines.remove(item);
		changed();
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		changed();
	}

	public Polyline addPolyline(PolylineOptions options) {
		// Each Polyline and Marker gets drop as a callback, through which it removes itself from
		// this map.
		Polyline line = new Polyline(options, this::drop);
		polylines.add(line);
		changed();
		return line;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this::drop);
		markers.add(marker);
		changed();
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			target = update.target;
		if (!Float.isNaN(update.zoom))
			zoom = Math.max(2, Math.min(21, update.zoom));
		changed();
	}

	/**
	 * animateCamera jumps at once in this stub, while the Google Maps API animates the camera over
	 * time.
	 */
	public void animateCamera(CameraUpdate update) { moveCamera(update); }

	public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) { myLocationListener = listener; }

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		listen();
	}

	// Meldet den GPS-Listener an, solange die eigene Position eingeschaltet und die Ansicht aktiv ist.
	void listen() {
		LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(gps);
		if (myLocationEnabled && view.resumed)
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
		else
			myLocation = null;
	}

	public int getMapType() { return mapType; }

	public void setMapType(int type) {
		mapType = type;
		changed();
	}

	public UiSettings getUiSettings() { return uiSettings; }

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
	}

	/**
	 * The real GoogleMap offers no way to list its markers or read a bare camera target. This stub
	 * adds getMarkers and getCameraTarget for the tests.
	 */
	public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }

	public List<Polyline> getPolylines() { return Collections.unmodifiableList(polylines); }

	public LatLng getCameraTarget() { return target; }

	public float getZoom() { return zoom; }

	public boolean isMyLocationEnabled() { return myLocationEnabled; }
}
