// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.maps;

// Merkt sich die Schalter der Kartenbedienung.
public final class UiSettings {
	private boolean myLocationButton = true, zoomControls, compass = true, gestures = true;

	public void setMyLocationButtonEnabled(boolean on) { myLocationButton = on; }

	public void setZoomControlsEnabled(boolean on) { zoomControls = on; }

	public void setCompassEnabled(boolean on) { compass = on; }

	public void setAllGesturesEnabled(boolean on) { gestures = on; }

	public boolean isMyLocationButtonEnabled() { return myLocationButton; }

	public boolean isZoomControlsEnabled() { return zoomControls; }

	public boolean isCompassEnabled() { return compass; }

	public boolean isAllGesturesEnabled() { return gestures; }
}
