/*
 * Converts between latitude/longitude in decimal degrees and grid coordinates with polynomial
 * approximations. It also provides helpers for degree-minute-second strings and an ellipsoidal
 * latitude iteration. LLtoSwissGrid routes degrees through degrees2DMS and dms2seconds to get arc
 * seconds before applying its polynomials. SwissGridtoLL applies its own polynomials directly to
 * grid offsets. NewtonRaphson and CorrRatio work as a pair on entry 3 of the shared static
 * ellipsoid table.
 */
package com.solvorio.jagdaufsicht;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.tan;

public class CoordinateConversion {

	/**
	 * Entry i has id i for i from 1 to 23. Entry 0 is a zero-valued placeholder with id -1, and
	 * the iteration methods read entry 3.
	 */
	static Ellipsoid[] ellipsoid = { new Ellipsoid(-1, "Placeholder", 0, 0),
			new Ellipsoid(1, "Airy", 6377563, 0.00667054),
			new Ellipsoid(2, "Australian National", 6378160, 0.006694542),
			new Ellipsoid(3, "Bessel 1841", 6377397, 0.006674372),
			new Ellipsoid(4, "Bessel 1841 (Nambia) ", 6377484, 0.006674372),
			new Ellipsoid(5, "Clarke 1866", 6378206, 0.006768658),
			new Ellipsoid(6, "Clarke 1880", 6378249, 0.006803511),
			new Ellipsoid(7, "Everest", 6377276, 0.006637847),
			new Ellipsoid(8, "Fischer 1960 (Mercury) ", 6378166, 0.006693422),
			new Ellipsoid(9, "Fischer 1968", 6378150, 0.006693422),
			new Ellipsoid(10, "GRS 1967", 6378160, 0.006694605),
			new Ellipsoid(11, "GRS 1980", 6378137, 0.00669438),
			new Ellipsoid(12, "Helmert 1906", 6378200, 0.006693422),
			new Ellipsoid(13, "Hough", 6378270, 0.00672267),
			new Ellipsoid(14, "International", 6378388, 0.00672267),
			new Ellipsoid(15, "Krassovsky", 6378245, 0.006693422),
			new Ellipsoid(16, "Modified Airy", 6377340, 0.00667054),
			new Ellipsoid(17, "Modified Everest", 6377304, 0.006637847),
			new Ellipsoid(18, "Modified Fischer 1960", 6378155, 0.006693422),
			new Ellipsoid(19, "South American 1969", 6378160, 0.006694542),
			new Ellipsoid(20, "WGS 60", 6378165, 0.006693422),
			new Ellipsoid(21, "WGS 66", 6378145, 0.006694542),
			new Ellipsoid(22, "WGS-72", 6378135, 0.006694318),
			new Ellipsoid(23, "WGS-84", 6378137, 0.00669438) };

	/**
	 * Holds π/4 for the tan(π/4 + φ/2) terms in NewtonRaphson and CorrRatio.
	 */
	double FOURTHPI = 0.785398163397448309616;

	public Integer[] LLtoSwissGrid(double latitude, double longitude) {

		Integer[] coordinates = new Integer[2];

		Double altitude = 0.0;
		Double latU;
		Double longU;
		Double northing, eastings;
		Double latDms_toS;
		Double longDms_toS;

		// Degrees become a D°M'S" string and then arc seconds. For 46.5 that is 46°30'0.0" and
		// 167400 seconds, so latU becomes (167400 - 169028.66)/10000 = -0.162866.
		String latDms = degrees2DMS(latitude);

		String longDms = degrees2DMS(longitude);

		latDms_toS = dms2seconds(latDms);
		longDms_toS = dms2seconds(longDms);

		latU = (latDms_toS - 169028.66) / 10000;
		longU = (longDms_toS - 26782.5) / 10000;

		northing = 600072.37 + 211455.93 * longU - 10938.51 * longU * latU - 0.36
				* longU * Math.pow(latU, 2) - 44.54 * Math.pow(longU, 3);
		eastings = 200147.07 + 308807.95 * latU + 3745.25 * Math.pow(longU, 2) + 76.63
				* Math.pow(latU, 2) - 194.56 * Math.pow(longU, 2) * latU
				+ 119.79 * Math.pow(latU, 3);
		altitude = altitude - 49.55 + 2.73 * latU + 6.94 * longU;

		// intValue truncates toward zero, so the returned grid values drop their fractions.
		// Element 0 comes from the latU-led polynomial and element 1 from the longU-led one.
		coordinates[0] = eastings.intValue();
		coordinates[1] = northing.intValue();

		return coordinates;
	}

	public Double[] SwissGridtoLL(Double eastings, Double northings) {

		Double[] coordinates = new Double[2];

		Double bP, lP;
		Double altitude = 0.0;
		Double a0 = Double.valueOf(200000);
		Double b0 = Double.valueOf(600000);
		Double a1 = 1000000.0;
		Double b1 = 1000000.0;
		Double y, x;

		// Offsets are in millions of grid units. At eastings 200000 and northings 600000 both are
		// 0, so bP = 16.9023892 and lP = 2.6779094. The factor 100/36 (that is, 10000/3600) turns
		// these into about 46.95108 and 7.43864 degrees.
		y = (northings - b0) / b1;
		x = (eastings - a0) / a1;

		lP = 2.6779094 + 4.728982 * y + 0.791484 * y * x + 0.1306 * y * Math.pow(x, 2) - 0.0436 * Math.pow(y, 3);
		bP = 16.9023892 + 3.238272 * x - 0.270978 * Math.pow(y, 2) - 0.002528 * Math.pow(x, 2) - 0.0447 * Math.pow(y, 2)
				* x - 0.0140 * Math.pow(x, 3);
		altitude = altitude + 49.55 - 12.60 * y - 22.64 * x;

		coordinates[0] = bP * 100.0 / 36;
		coordinates[1] = lP * 100.0 / 36;
		return coordinates;
	}

	/**
	 * Lu and the result are in radians. After fixing q1 from the reference latitude, it subtracts
	 * CorrRatio corrections from the estimate until the last correction is at most 0.00001 in
	 * size.
	 */
	double NewtonRaphson(double Lu) {

		double lat = ellipsoid[3].eccentricitySquared, lat1 = 0, q2 = 0, x = 0;
		double e = Math.sqrt(lat);
		double L0 = deg2rad(46.95240556);
		double w = Math.sqrt(1 + lat * Math.pow((cos(L0)), 4) / (1 - lat));
		double svT = Math.asin((sin(L0)) /w);
		double q1 = Math.log((tan((FOURTHPI + svT / 2)))) - ((Math.log(tan((FOURTHPI + L0 / 2)))
				- ((e / 2) * Math.log(((1 + e * (sin(L0))) / (1 - e * (sin(L0))))))) * w);

		q2 = (q1 - Math.log((tan((FOURTHPI + Lu / 2)))))/w;
		x = CorrRatio( Lu, q2);
		lat1 = Lu - x;

		while (Math.abs(x)> 0.00001) {
			x = CorrRatio( lat1, q2);
			lat1 = lat1 - x;
		}
		return lat1;
	}

	/**
	 * Returns Lx plus the isometric latitude of x, times the inverse of that latitude's
	 * derivative. Each call therefore yields one Newton step toward the latitude whose isometric
	 * value is -Lx.
	 */
	double CorrRatio(double x, double Lx) {

		double lt = ellipsoid[3].eccentricitySquared, x1 =  0 ;

		double e = Math.sqrt(lt);

		x1 = (Lx + Math.log(tan((FOURTHPI + x / 2))) - ((e / 2) * Math.log(((1 + e * sin(x)) / (1 - e * sin(x)))))) * (((1 - lt
				* sin(x) * sin(x)) * cos(x)) / (1 - lt));

		return x1;

	}
	/**
	 * Each part keeps the input's sign, so -7.5 gives -7°-30'-0.0". The seconds keep their full
	 * double fraction.
	 */
	public String degrees2DMS(Double degrees) {

		Integer deg = degrees.intValue();

		Double min = (degrees - deg) * 60;
		Integer intMin = min.intValue();
		Double sec = (min - intMin) * 60;
		return deg + "°" + intMin + "'" + sec + "\"";

	}

	/**
	 * The input must hold °, ' and " in that order. Any negative part makes the angle negative,
	 * so both -7°30'0.0" and the degrees2DMS form -7°-30'-0.0" give -7.5. For example,
	 * 7°30'36.0" gives 7.51.
	 */
	public Double DMS2degrees(String latDms) {

		int index = MainActivity.firstOccuranceChar(latDms, "°");
		Integer degrees = Integer.parseInt(latDms.substring(0, index));
		int index1 = MainActivity.firstOccuranceChar(latDms, "'");
		Integer minutes =  Integer.parseInt(latDms.substring(index + 1, index1));
		index = MainActivity.firstOccuranceChar(latDms, "\"");
		Double secs =  Double.parseDouble(latDms.substring(index1 + 1,
				index));

		Double lat = ((degrees < 0 || minutes < 0 || secs < 0) ? -1 : 1) * (Math.abs(degrees) + (Math.abs(minutes) / 60.0) + (Math.abs(secs) / 3600.0));

		return lat;
	}

	/**
	 * Adds the signed parts, so the degrees2DMS form -7°-30'-0.0" gives -27000. By contrast,
	 * -7°30'0.0" gives -23400, unlike DMS2degrees.
	 */
	public Double dms2seconds(String latDms) {

		int index = MainActivity.firstOccuranceChar(latDms, "°");
		Integer degrees = Integer.parseInt(latDms.substring(0, index));
		int index1 = MainActivity.firstOccuranceChar(latDms, "'");
		Integer minutes =  Integer.parseInt(latDms.substring(index + 1, index1));
		index = MainActivity.firstOccuranceChar(latDms, "\"");
		Double secs =  Double.parseDouble(latDms.substring(index1 + 1,
				index));

		return (degrees * 3600.0) + (minutes * 60.0) + secs;

	}

	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
}
