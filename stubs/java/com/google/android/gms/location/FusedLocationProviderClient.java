// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Reicht alles an den GPS-Anbieter des LocationManager des Geraets weiter.
public class FusedLocationProviderClient {
	private final LocationManager lm;
	private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

	public FusedLocationProviderClient(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Task<Location> getLastLocation() {
		return new Task<>(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
	}

	// Ein schon angemeldeter Callback wird ersetzt; ohne Looper kommen die Fixes auf dem Hauptthread.
	public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
		removeLocationUpdates(callback);
		LocationListener l = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
		listeners.put(callback, l);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, 0, l, looper != null ? looper : Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationCallback callback) {
		LocationListener l = listeners.remove(callback);
		if (l != null)
			lm.removeUpdates(l);
	}
}
