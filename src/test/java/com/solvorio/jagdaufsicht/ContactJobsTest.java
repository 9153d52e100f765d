/*
 * Robolectric tests for the contact actions of the district tabs: phoning a supervisor after a
 * confirmation dialog, sharing a location text through a chooser, and opening route directions to
 * a point picked on the offline map. Servers are started once for the class and stopped after all
 * tests. Each test launches MainActivity with the licence already accepted. atAmselhalde then
 * feeds a fixed GPS position and waits for the neighbour data before any button is pressed.
 * tapAndConfirm wraps the click, dialog answer and looper drain that every call test repeats.
 */
package com.solvorio.jagdaufsicht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	@BeforeClass
	public static void servers() throws Exception { TestSupport.startServers("1.0"); }

	@AfterClass
	public static void stop() { StandInServer.stop(); }

	/** GPS-Fix in 102 Amselhalde (Nachbar 1: 101 Fuchsegg). */
	private static MainActivity atAmselhalde() {
		MainActivity a = TestSupport.launchAccepted().get();
		TestSupport.fix(47.45, 8.10);
		// Polls until the first neighbour's name appears, which shows the fix has been resolved to
		// a district and its contact data is filled in.
		assertTrue(TestSupport.idleUntil(() -> "Fuchsegg".contentEquals(((TextView) a.findViewById(R.id.NBR1Reviername)).getText())));
		// Drops intents started during launch, so later getNextStartedActivity calls see only what
		// the test itself triggered.
		shadowOf(a).clearNextStartedActivities();
		return a;
	}

	/**
	 * Clicks a contact button, answers the dialog it opens with the given button, and returns the
	 * next started activity, or null when nothing was started.
	 */
	private static Intent tapAndConfirm(MainActivity a, int button, int answer) {
		a.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
		// Draining the main looper lets work posted by the dialog's click handler run before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test // Anruf nach Bestätigung, auch beim Nachbarn
	public void callSupervisorAfterConfirmation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		MainActivity a = atAmselhalde();
		Intent call = tapAndConfirm(a, R.id.JAImageButton1, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number is passed in a tel: URI with its spaces kept exactly as in the district data.
		assertEquals("tel:079 555 21 10", call.getDataString());
		// The first button of neighbour 1 goes through the same confirmation and dials that
		// neighbour's own number.
		assertEquals("tel:079 555 11 10", tapAndConfirm(a, R.id.NBR1JAImageButton1, AlertDialog.BUTTON_POSITIVE).getDataString());
	}

	@Test // "Nein" und "unbestimmt" wählen nie
	public void refusedOrUnknownNumberIsNeverDialled() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		MainActivity a = atAmselhalde();
		// Answering with the negative button starts no activity, so the helper returns null.
		assertNull(tapAndConfirm(a, R.id.JAImageButton1, AlertDialog.BUTTON_NEGATIVE));
		// The landline entry of this district reads 'unbestimmt' in the district data, and its
		// button is disabled.
		View landline = a.findViewById(R.id.JAImageButton2);
		assertFalse(landline.isEnabled());
		// Keeping the latest dialog lets the test prove that clicking the disabled button opens no
		// new confirmation.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		landline.performClick();
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void sendLocationMessage() {
		MainActivity a = atAmselhalde();
		a.findViewById(R.id.JAImageButton3).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		// (?s) lets .* span line breaks; the first line must be a word, a date with a four-digit
		// year and an hh:mm time, and the link ends in 8.1 because the double 8.10 prints without
		// a trailing zero.
		assertTrue(text, text.matches("(?s)\\S+, \\d+\\.\\S+\\d{4}, \\d\\d:\\d\\d\n.*\nEmpfänger: Baumann Peter\nTel\\.: 079 555 21 10\n.*\nhttp://maps\\.google\\.com/\\?q=47\\.45,8\\.1"));
	}

	@Test // Offline einen Punkt auf der Karte wählen, Route dorthin
	public void directionsToChosenPoint() {
		MainActivity a = TestSupport.launchAccepted().get();
		// Offline mode plus the touch button let a tap on the map choose a point without a GPS
		// fix.
		a.findViewById(R.id.switch1).performClick();
		a.findViewById(R.id.bildschirmTouch).performClick();
		View map = a.findViewById(R.id.map);
		// A down/up pair at the view centre forms the tap; the chosen point becomes the map's
		// first marker.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		// Choosing a point enables the static Google Maps menu item that the next step clicks.
		assertTrue(MainActivity.gMapsItem.isEnabled());
		shadowOf(a).clearNextStartedActivities();
		shadowOf(a).clickMenuItem(R.id.action_gmaps);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The daddr parameter holds "lat,lon" of the destination, which must equal the marker's
		// position to within 1e-8 degrees.
		String[] to = Uri.parse(view.getDataString()).getQueryParameter("daddr").split(",");
		LatLng chosen = a.getMap().getMarkers().get(0).getPosition();
		assertEquals(chosen.latitude, Double.parseDouble(to[0]), 1e-8);
		assertEquals(chosen.longitude, Double.parseDouble(to[1]), 1e-8);
	}
}
