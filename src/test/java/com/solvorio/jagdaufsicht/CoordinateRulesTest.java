/*
 * Plain JUnit checks of the coordinate helpers: WGS84 degrees to the LV03 grid and back,
 * degree/minute/second text round trips, and the haversine distance and midpoint. grid and wgs
 * each wrap one conversion and compare against expected values within a tolerance of about one
 * metre.
 */
package com.solvorio.jagdaufsicht;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class CoordinateRulesTest {

	// Erwartete Werte nach swisstopos Näherungsformeln (LV03), Genauigkeit etwa 1 m
	private static void grid(double lat, double lon, int north, int east) {
		Integer[] ch = new CoordinateConversion().LLtoSwissGrid(lat, lon);
		// Index 0 of the grid result is north and index 1 east, each allowed to be off by 1 m.
		assertEquals(north, ch[0], 1);
		assertEquals(east, ch[1], 1);
	}

	private static void wgs(double north, double east, double lat, double lon) {
		Double[] ll = new CoordinateConversion().SwissGridtoLL(north, east);
		// 2e-5 degrees of latitude is about 2.2 m, in line with the 1 m grid tolerance.
		assertEquals(lat, ll[0], 2e-5);
		assertEquals(lon, ll[1], 2e-5);
	}

	@Test
	public void wgs84ToSwissGridAndBack() {
		grid(46.9510827, 7.4386324, 200000, 600000);
		grid(46 + 2 / 60.0 + 38.87 / 3600, 8 + 43 / 60.0 + 49.79 / 3600, 100000, 700000);
		grid(47.3925, 8.0444, 249251, 645735);
		wgs(200000, 600000, 46.9510827, 7.4386324);
		wgs(100000, 700000, 46 + 2 / 60.0 + 38.86 / 3600, 8 + 43 / 60.0 + 49.80 / 3600);
		wgs(249251, 645735, 47.3925, 8.0444);
		// Grad/Min/Sek zurück in Grad: unter einem Grad, negativ wie degrees2DMS schreibt und von Hand
		CoordinateConversion cc = new CoordinateConversion();
		// The values cover a positive value, one under a degree, and two negative values, so sign
		// and a zero degree part both survive the round trip.
		for (double d : new double[] {7.51, 0.5, -7.5, -0.25})
			assertEquals(d, cc.DMS2degrees(cc.degrees2DMS(d)), 1e-9);
		assertEquals(-7.5, cc.DMS2degrees("-7°30'0.0\""), 1e-9);
	}

	@Test
	public void haversineDistanceAndMidpoint() {
		HaversineAlgorithm h = new HaversineAlgorithm();
		// One degree of latitude on a sphere of radius 6378137 m is R·π/180 ≈ 111319.49 m, which
		// pins the radius the implementation uses.
		assertEquals(6378137 * Math.PI / 180, h.DistanceInM(47, 8, 48, 8), 0.01);
		// Along the 47° parallel one degree of longitude is about 75919 m; swapping the two points
		// must give the same distance.
		assertEquals(75919.19, h.DistanceInM(47, 7, 47, 8), 0.01);
		assertEquals(75919.19, h.DistanceInM(47, 8, 47, 7), 0.01);
		assertEquals(0, h.DistanceInM(47.4, 8.1, 47.4, 8.1), 1e-9);
		LatLng m = h.MidPoint(46, 7, 48, 7);
		assertEquals(47, m.latitude, 1e-9);
		assertEquals(7, m.longitude, 1e-9);
		m = h.MidPoint(47, 7, 47, 8);
		// The midpoint of two points on one parallel lies slightly north of it (47.0010882)
		// because the great circle bends toward the pole, while its longitude is the plain mean.
		assertEquals(47.0010882, m.latitude, 1e-6);
		assertEquals(7.5, m.longitude, 1e-9);
		m = h.MidPoint(47.4, 8.0, 47.3, 8.2);
		assertEquals(47.3500435, m.latitude, 1e-6);
		assertEquals(8.1000947, m.longitude, 1e-6);
	}
}
