package com.solvorio.jagdaufsicht;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.StartApp;

/** Gemeinsame Schritte der Tests: Telefon-Zustand, Start wie vom Launcher, EULA annehmen, GPS-Fix. */
final class TestSupport {

	static final File SERVER_FOLDER = new File(System.getProperty("standin.out", "target"), "standin-files");
	private static long fixTime = 10_000_000_000L;

	private TestSupport() {}

	/** Startet die Stand-in-Server mit dieser Store-Version (leerer Ordner des Dateiservers). */
	static void startServers(String storeVersion) throws Exception {
		new File(SERVER_FOLDER, "agjagdaufsicht").mkdirs();
		StandInServer.start(SERVER_FOLDER, storeVersion);
	}

	/** Startet MainActivity wie der Launcher auf einem Telefon mit Speicher, eingeschaltetem Standort und erteilter Standort-Berechtigung. */
	static ActivityController<MainActivity> launch() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		return launchWithoutPermission();
	}

	/** Wie launch, aber die Standort-Berechtigung ist noch nicht erteilt (erster Start). */
	static ActivityController<MainActivity> launchWithoutPermission() {
		StartApp.phoneState();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.solvorio.jagdaufsicht", MainActivity.class.getName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	/** Wartet (höchstens 15 s), bis die Bedingung gilt; arbeitet dabei die Haupt-Schleife ab. */
	static boolean idleUntil(BooleanSupplier condition) {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			try { Thread.sleep(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		return false;
	}

	/** Arbeitet die Haupt-Schleife eine Weile ab (für Hintergrund-Aufgaben ohne sichtbares Ende). */
	static void settle(int millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Wartet auf den EULA-Dialog und tippt "Akzeptieren". */
	static void acceptEula() {
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("EULA-Dialog", eula);
		eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Start bis nach angenommener EULA. */
	static ActivityController<MainActivity> launchAccepted() {
		ActivityController<MainActivity> c = launch();
		acceptEula();
		return c;
	}

	/** Ein GPS-Fix des Geräts, wie ihn ein Telefon liefert. */
	static void fix(double lat, double lon) {
		fix(lat, lon, 8);
	}

	/** Ein GPS-Fix mit dieser Genauigkeit (m). */
	static void fix(double lat, double lon, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		l.setAltitude(450);
		l.setTime(System.currentTimeMillis());
		fixTime += 10_000_000_000L;
		l.setElapsedRealtimeNanos(Math.max(fixTime, SystemClock.elapsedRealtimeNanos()));
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
