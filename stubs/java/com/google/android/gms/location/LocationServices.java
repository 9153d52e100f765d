// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
	public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
		return new FusedLocationProviderClient(activity);
	}
}
