// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLng(LatLng target) { return new CameraUpdate(target, Float.NaN); }

	public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(null, zoom); }
}
