// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	// Breite auf -90..90 begrenzt, Laenge in -180..180 gefaltet.
	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90, Math.min(90, latitude));
		this.longitude = -180 <= longitude && longitude < 180 ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
	}

	@Override
	public String toString() { return "lat/lng: (" + latitude + "," + longitude + ")"; }
}
