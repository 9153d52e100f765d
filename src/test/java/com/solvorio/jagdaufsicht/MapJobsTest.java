/*
 * Robolectric tests for the map tab: drawing all district borders and markers, picking a position
 * by touch, measuring distance and height between two taps, keeping the satellite view across
 * launches, the compass, and searching for places or typed coordinates. start launches an accepted
 * MainActivity and waits until the map exists, and offline also flips the offline switch, which
 * the touch and search tests need. click and tap drain the main looper so that handlers have run
 * before assertions. tap turns a coordinate into a screen point through the map's projection.
 */
package com.solvorio.jagdaufsicht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
	private MainActivity a;

	@BeforeClass
	public static void servers() throws Exception { TestSupport.startServers("1.0"); }

	@AfterClass
	public static void stop() { StandInServer.stop(); }

	private MainActivity start() {
		a = TestSupport.launchAccepted().get();
		assertTrue(TestSupport.idleUntil(() -> a.getMap() != null));
		return a;
	}

	private void offline() {
		start();
		click(R.id.switch1);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	private void tap(double lat, double lon) {
		// Projecting the coordinate keeps the tap on the intended place whatever the camera
		// position is.
		Point p = a.getMap().getProjection().toScreenLocation(new LatLng(lat, lon));
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			a.getMapView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean shows(String name) { return TestSupport.idleUntil(() -> name.equals(text(R.id.Reviername))); }

	/**
	 * Returns the first marker whose title starts with the text; get throws when none matches,
	 * which fails the test.
	 */
	private Marker marker(String title) {
		return a.getMap().getMarkers().stream().filter(m -> m.getTitle().startsWith(title)).findFirst().get();
	}

	private void find(String s) {
		((EditText) a.findViewById(R.id.et_location)).setText(s);
		click(R.id.btn_find);
	}

	@Test
	public void allDistrictsShowEveryBorderAndMarker() {
		offline();
		click(R.id.alleReviere);
		// All six districts get a marker, with titles made of name and number, as in "Fuchsegg
		// Nr.101".
		assertTrue(TestSupport.idleUntil(() -> a.getMap().getMarkers().size() == 6));
		for (String n : new String[] {"Amselhalde", "Rehweid", "Dachsrain", "Hirschmatt", "Birkenmoos Nr.106"})
			marker(n);
		// The snippet gives the border area in hectares: 77416023.699 m² rounded to 7742 ha.
		assertEquals("7742 ha", marker("Fuchsegg Nr.101").getSnippet());
		// Each of the six borders is drawn as one blue polyline.
		assertEquals(6, a.getMap().getPolylines().stream().filter(l -> l.getColor() == Color.BLUE).count());
	}

	@Test
	public void touchPicksPositionAndItsDistrict() {
		offline();
		click(R.id.bildschirmTouch);
		tap(47.35, 8.20);
		// The tap lands in district 106; the touched point gets a green marker whose title starts
		// with WGS84, placed within 0.01° of the tap.
		assertTrue(shows("Birkenmoos"));
		assertEquals("106", text(R.id.Reviernummer));
		assertEquals(BitmapDescriptorFactory.HUE_GREEN, marker("WGS84").getHue(), 0);
		assertEquals(8.20, marker("WGS84").getPosition().longitude, 0.01);
	}

	@Test
	public void distanceAndHeightBetweenTwoTaps() {
		offline();
		// In distance mode the first tap becomes point A and the second point B, shown by markers
		// titled "A:" and "B:".
		click(R.id.distance_cb);
		tap(47.45, 8.10);
		// Waiting for A's height first keeps the two height lookups in order before the second
		// tap.
		assertTrue(TestSupport.idleUntil(() -> text(R.id.elevation).startsWith(a.getString(R.string.elevation))));
		tap(47.35, 8.175);
		assertTrue(TestSupport.idleUntil(() -> !text(R.id.delevation).isEmpty()));
		LatLng p = marker("A:").getPosition(), q = marker("B:").getPosition();
		float[] d = new float[1];
		Location.distanceBetween(p.latitude, p.longitude, q.latitude, q.longitude, d);
		// The distance shown in metres must lie within 0.5 % of Android's own distanceBetween
		// result for the two markers.
		assertEquals(d[0], Integer.parseInt(text(R.id.distance_tw).replace("m", "")), d[0] * 0.005);
		String h = text(R.id.delevation);
		assertTrue(h, h.startsWith(a.getString(R.string.delta_elevation) + ": -"));
		// The difference is negative, so B lies lower than A; its digits must read 290 ± 15.
		assertEquals(290, Integer.parseInt(h.replaceAll("\\D", "")), 15);
	}

	@Test
	public void satelliteViewIsRemembered() {
		start();
		click(R.id.hybrid);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, a.getMap().getMapType());
		// A second launch opens with the hybrid map and a checked box, so the choice is stored
		// beyond the first activity.
		MainActivity b = TestSupport.launch().get();
		assertTrue(TestSupport.idleUntil(() -> b.getMap() != null));
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, b.getMap().getMapType());
		a = b;
		assertTrue(((CheckBox) a.findViewById(R.id.hybrid)).isChecked());
		click(R.id.hybrid);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, a.getMap().getMapType());
	}

	@Test
	public void compassFollowsSensors() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensors are added before the activity is launched.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		start();
		click(R.id.compass);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, 9.81f}).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {0, 20, -40}).build());
		// With gravity along z, a field along +y gives heading 0°; a field along +x gives 270°.
		assertEquals("Steuerkurs: 0°", text(R.id.tvHeading));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {20, 0, -40}).build());
		assertEquals("Steuerkurs: 270°", text(R.id.tvHeading));
		// The pointer image gets an animation when the heading changes.
		assertTrue(a.findViewById(R.id.pointer).getAnimation() != null);
	}

	@Test // ohne Standort-Berechtigung: die Karte ist bereit, bevor der Benutzer sie erteilt oder ablehnt
	public void enteredPlaceIsFoundWithoutLocationPermission() {
		// Launched without location permission, the map must still become ready and the place
		// search must still work.
		a = TestSupport.launchWithoutPermission().get();
		TestSupport.acceptEula();
		assertTrue(TestSupport.idleUntil(() -> a.getMap() != null));
		click(R.id.switch1);
		click(R.id.activateEnter);
		find("Fuchsenmoos");
		assertTrue(shows("Hirschmatt"));
		// The camera moves to the found place, and the green position marker is placed there as
		// well.
		assertEquals(47.371, a.getMap().getCameraTarget().latitude, 1e-4);
		assertEquals(BitmapDescriptorFactory.HUE_GREEN, marker("WGS84").getHue(), 0);
		assertEquals(8.067, marker("WGS84").getPosition().longitude, 1e-4);
	}

	@Test // GeoCoding: CH1903 in beiden Reihenfolgen, "lat/lon", unbekannter Ort
	public void enteredCoordinatesAreRead() throws Exception {
		offline();
		click(R.id.activateEnter);
		// The cases are a grid position given north/east, a grid position given east/north, and
		// decimal lat/lon; each must land in the named district with its latitude correct to 1e-3.
		Object[][] cases = {{"244560/649973", 47.35, "Hirschmatt"}, {"657432/254634", 47.44, "Rehweid"}, {"47.45/8.0", 47.45, "Fuchsegg"}};
		for (Object[] c : cases) {
			find((String) c[0]);
			assertTrue((String) c[0], shows((String) c[2]));
			assertEquals((double) c[1], marker("WGS84").getPosition().latitude, 1e-3);
		}
		// An unknown place name shows the not-found toast.
		find("Nirgendwo");
		assertTrue(TestSupport.idleUntil(() -> a.getString(R.string.loc_not_found).equals(ShadowToast.getTextOfLatestToast())));
		StandInServer.stop(); // ohne Netz meldet die Suche das
		try {
			find("47.45/8.0");
			assertTrue(TestSupport.idleUntil(() -> "Keine Netzverbindung".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			// Restarting in finally keeps the servers available to later tests even if the
			// assertion fails.
			TestSupport.startServers("1.0");
		}
	}
}
