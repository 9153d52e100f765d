/*
 * Holds the location-update intervals in milliseconds and two integer request codes as shared
 * static constants.
 */
package com.solvorio.jagdaufsicht;

public class AppConstants {
    public final static int LOCATION_INTERVAL = 10000; // in Millisekunden
    public final static int FASTEST_LOCATION_INTERVAL = 5000; // in Millisekunden
	public final static int LOCATION_REQUEST = 1000;
	public final static int GPS_REQUEST = 1001;
}
