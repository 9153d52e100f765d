// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0, HUE_YELLOW = 60, HUE_GREEN = 120, HUE_BLUE = 240;

	public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor(hue); }
}
