// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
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
	private final Context context;
	private final LocationManager lm;
	private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

	public FusedLocationProviderClient(Context context) {
		this.context = context;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Task<Location> getLastLocation() {
		return new Task<>(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
	}

	// Ein schon angemeldeter Callback wird ersetzt; ohne Looper kommen die Fixes auf dem Hauptthread.
	// Wie auf dem Telefon wirft die Anfrage ohne Standort-Berechtigung eine SecurityException.
	public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
		if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			throw new SecurityException("keine Standort-Berechtigung");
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
