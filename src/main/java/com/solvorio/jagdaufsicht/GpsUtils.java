/*
 * Checks whether the GPS provider is on and reports the answer to the listener at once. When GPS
 * is off and the context is a MainActivity, it also shows a dialog whose two buttons call that
 * activity's onActivityResult with GPS_REQUEST and either RESULT_OK or RESULT_CANCELED. The static
 * helpers build the high-accuracy location request from the AppConstants intervals and report
 * whether a connected network exists.
 */
package com.solvorio.jagdaufsicht;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.android.gms.location.LocationRequest;

/**
 * Prüft GPS und Netz; bei ausgeschaltetem GPS fragt ein Dialog, ob der Standort in den
 * Einstellungen eingeschaltet oder offline weitergearbeitet wird.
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
        // The listener always hears the current state before any dialog opens, so a false here may
        // later be followed by the user switching GPS on.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (onGpsListener != null)
                onGpsListener.gpsStatus(true);
        } else {
            if (onGpsListener != null)
                onGpsListener.gpsStatus(false);
            // Benutzer soll den Standort einschalten; seine Antwort geht mit
            // AppConstants.GPS_REQUEST an onActivityResult
            if (context instanceof MainActivity) {
                final MainActivity activity = (MainActivity) context;
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.gps_is_off)
                        .setMessage(R.string.gps_message)
                        .setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // RESULT_OK is delivered right after the settings screen is
                                // started, not when it closes, so GPS may still be off when the
                                // activity handles it.
                                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                activity.onActivityResult(AppConstants.GPS_REQUEST, Activity.RESULT_OK, null);
                            }
                        })
                        .setNegativeButton(R.string.offlineButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.onActivityResult(AppConstants.GPS_REQUEST, Activity.RESULT_CANCELED, null);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Both intervals come from AppConstants in milliseconds. The fastest interval is the highest
     * rate at which this request accepts updates.
     */
    public static LocationRequest getLocationRequest() {
        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(AppConstants.LOCATION_INTERVAL)
                .setFastestInterval(AppConstants.FASTEST_LOCATION_INTERVAL);
    }

    public static boolean isNETWORKAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, and that case counts as
        // not available.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
