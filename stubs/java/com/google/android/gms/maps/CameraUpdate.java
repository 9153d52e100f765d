// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

// Neues Kartenzentrum und/oder neue Zoomstufe (null bzw. NaN: bleibt).
public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) { this.target = target; this.zoom = zoom; }
}
