package com.solvorio.jagdaufsicht;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.android.gms.location.LocationRequest;

/**
 * Prüft GPS und Netz; bei ausgeschaltetem GPS werden die Standort-Einstellungen geöffnet,
 * das Ergebnis kommt mit AppConstants.GPS_REQUEST in onActivityResult an.
 */
public class GpsUtils {
    private final Context context;
    private final LocationManager locationManager;

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }

    public GpsUtils(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void turnGPSOn(onGpsListener onGpsListener) {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (onGpsListener != null)
                onGpsListener.gpsStatus(true);
        } else {
            if (onGpsListener != null)
                onGpsListener.gpsStatus(false);
            // Benutzer soll den Standort in den Systemeinstellungen einschalten
            if (context instanceof Activity)
                ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), AppConstants.GPS_REQUEST);
        }
    }

    public static LocationRequest getLocationRequest() {
        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(AppConstants.LOCATION_INTERVAL)
                .setFastestInterval(AppConstants.FASTEST_LOCATION_INTERVAL);
    }

    public static boolean isNETWORKAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
