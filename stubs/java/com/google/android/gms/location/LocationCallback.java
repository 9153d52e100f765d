// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.location;

public abstract class LocationCallback {
	public void onLocationResult(LocationResult result) {}
}
