// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.maps.model;

// Die Standard-Stecknadel in einem Farbton (0..360).
public final class BitmapDescriptor {
	final float hue;

	BitmapDescriptor(float hue) { this.hue = hue; }
}
