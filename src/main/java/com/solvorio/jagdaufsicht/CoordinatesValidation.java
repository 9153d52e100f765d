package com.solvorio.jagdaufsicht;

import android.content.Context;
import android.location.Location;
import android.widget.Toast;

/**
 * Umriss des Kantons (geschlossenes Polygon, letzter Punkt = erster Punkt) und Prüfung, ob eine
 * Position darin liegt. Der Konstruktor benutzt den Context nicht, da OfflineTools einen Context
 * ohne Basis übergibt.
 */
public class CoordinatesValidation {

	MainActivity mActivity;

	private final double[] mLat = { 47.555, 47.560, 47.550, 47.500, 47.380, 47.255, 47.245, 47.250, 47.300, 47.450, 47.520, 47.555 };
	private final double[] mLon = {  7.960,  8.100,  8.270,  8.315,  8.320,  8.295,  8.120,  7.925,  7.885,  7.880,  7.895,  7.960 };

	public CoordinatesValidation(MainActivity activity, Context context) {
		mActivity = activity;
	}

	public double[] getSolvorioPolylinesLat() {
		return mLat;
	}

	public double[] getSolvorioPolylinesLon() {
		return mLon;
	}

	// true, wenn die Position im Kanton liegt; sonst kurze Meldung an den Benutzer
	public boolean CheckKanton(Context context, Location location) {
		double lat = location.getLatitude(), lon = location.getLongitude();
		boolean inside = false;
		// Strahlverfahren (ray casting)
		for (int i = 0, j = mLat.length - 1; i < mLat.length; j = i++) {
			if ((mLat[i] > lat) != (mLat[j] > lat)
					&& lon < (mLon[j] - mLon[i]) * (lat - mLat[i]) / (mLat[j] - mLat[i]) + mLon[i])
				inside = !inside;
		}
		if (!inside)
			Toast.makeText(context, R.string.outside_kanton, Toast.LENGTH_SHORT).show();
		return inside;
	}
}
