/*
 * Great-circle math on latitude/longitude pairs given in degrees. It provides a haversine distance
 * on a sphere with the equatorial radius, in kilometres or metres, and the midpoint of two points.
 * Private helpers compute a cosine-law distance in metres and an initial bearing, all sharing the
 * degree/radian conversions.
 */
package com.solvorio.jagdaufsicht;

import com.google.android.gms.maps.model.LatLng;

public class HaversineAlgorithm 
{
    static final double _eQuatorialEarthRadius = 6378.1370D;
    static final double _d2r = (Math.PI / 180D);

    public double DistanceInM(double lat1, double lng1, double lat2, double lng2)
    {
        return DistanceInKM(lat1, lng1, lat2, lng2) * 1000.0D;
    }

    /**
     * Example: two points one degree of latitude apart on the same meridian give dlat 0.017453 rad
     * and c equal to that, so d is about 6378.137 × 0.017453 ≈ 111.32 km.
     */
    public double DistanceInKM(double lat1, double lng1, double lat2, double lng2)
    {
        double dlong = (lng2 - lng1) * _d2r;
        double dlat = (lat2 - lat1) * _d2r;
        double a = Math.pow(Math.sin(dlat / 2D), 2D) + Math.cos(lat1 * _d2r) * Math.cos(lat2 * _d2r) * Math.pow(Math.sin(dlong / 2D), 2D);
        double c = 2D * Math.atan2(Math.sqrt(a), Math.sqrt(1D - a));
        double d = _eQuatorialEarthRadius * c;

        return d;
    }
    
	/**
	 * Example: (0, 0) and (0, 90) give Bx 0, By 1, lat3 0 and long3 atan2(1, 1), so the midpoint
	 * is (0, 45).
	 */
	public LatLng MidPoint(double lat1, double long1, double lat2, double long2) {
		double dLon = Math.toRadians(long2 - long1);

		lat1 = Math.toRadians(lat1);
		lat2 = Math.toRadians(lat2);
		long1 = Math.toRadians(long1);

		double Bx = Math.cos(lat2) * Math.cos(dLon);
		double By = Math.cos(lat2) * Math.sin(dLon);
		double lat3 = Math.atan2(Math.sin(lat1) + Math.sin(lat2),
				Math.sqrt((Math.cos(lat1) + Bx) * (Math.cos(lat1) + Bx) + By
						* By));
		double long3 = long1 + Math.atan2(By, Math.cos(lat1) + Bx);

		return new LatLng(Math.toDegrees(lat3), Math.toDegrees(long3));
	}    

    private double GetDistance(double lat1, double lon1, double lat2, double lon2) 
    {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // One degree of arc gives 60 × 1.1515 × 1.609344 × 1000 ≈ 111190; the result is rounded to
        // a whole number.
        dist = Math.abs(Math.round(Math.acos(dist) * (180 / Math.PI) * 60 * 1.1515 * 1.609344 * 1000));
      return (dist);
    }
    
    private double GetDirection(double lat1, double lon1, double lat2, double lon2)
    {	
        deg2rad(lat1);
        deg2rad(lat2);
        double theta = deg2rad(lon1) - deg2rad(lon2);
        double y = Math.sin(theta) * Math.cos(lat2);
        double x = Math.cos(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) - Math.sin(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(theta);
        // The bearing is rounded to whole degrees, and negative values get 360 added, so the
        // result lies in 0 to 359.
        double brng = Math.round(rad2deg(Math.atan2(y, x)));
        if (brng < 0)
        	brng += 360; 
      return(brng);
    }
    
    private double deg2rad(double deg) 
    {
      return (deg * (Math.PI / 180D));
    }

    private double rad2deg(double rad) 
    {
      return (rad * (180 / Math.PI));
    }
}
