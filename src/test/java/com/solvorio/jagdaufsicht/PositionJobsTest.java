/*
 * Robolectric tests for the position tab and the app's start and exit behaviour: the licence
 * dialog, tabs and menu, a GPS fix with its district, people, neighbours and borders, coordinate
 * formats, notes, online and offline switching, system location changes, filtering fixes by
 * accuracy, double back to exit, the crash report and the low-memory warning. text joins several
 * views into one '|'-separated string, and dialogTitles does the same for all shown dialogs, so a
 * whole screen state is compared in one assertion. fixed launches, feeds a fix and waits until
 * sendButton takes long presses. Tests that change static fields of MainActivity or the security
 * manager restore them in finally blocks.
 */
package com.solvorio.jagdaufsicht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;
import standin.StartApp;

@RunWith(RobolectricTestRunner.class)
public class PositionJobsTest {

	@BeforeClass
	public static void servers() throws Exception { TestSupport.startServers("1.0"); }

	@AfterClass
	public static void stop() { StandInServer.stop(); }

	/**
	 * Each view's text is followed by '|', so two ids give "a|b|" and no ids give an empty string.
	 */
	private static String text(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) s.append(((TextView) a.findViewById(id)).getText()).append('|');
		return s.toString();
	}

	private static boolean shows(Activity a, int id, String part) {
		return TestSupport.idleUntil(() -> text(a, id).contains(part));
	}

	private static String dialogTitles() {
		StringBuilder s = new StringBuilder();
		// Every shown dialog is cast to AlertDialog; a dialog of any other type would throw
		// ClassCastException.
		for (Dialog d : ShadowDialog.getShownDialogs()) s.append(shadowOf((AlertDialog) d).getTitle()).append('|');
		return s.toString();
	}

	private static MainActivity fixed(double lat, double lon) {
		MainActivity a = TestSupport.launchAccepted().get();
		TestSupport.fix(lat, lon);
		// A long-clickable sendButton is the signal that a position has been shown.
		assertTrue(TestSupport.idleUntil(() -> a.sendButton.isLongClickable()));
		return a;
	}

	/** Erster Start ohne Standort-Berechtigung; Ablehnen schliesst; Neustart fragt wieder; Titel, Tabs, Menü; nach Annehmen kommt der Fix an. */
	@Test
	public void startEulaTabsMenu() {
		ActivityController<MainActivity> c = TestSupport.launchWithoutPermission();
		// Rejecting the licence finishes the activity; the controller is then paused and stopped
		// before the next launch.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(TestSupport.idleUntil(() -> c.get().isFinishing()));
		c.pause().stop();
		MainActivity a = TestSupport.launchAccepted().get();
		// Two licence dialogs were shown in all, the rejected one and the one on the second
		// launch, so a rejection makes the app ask again.
		assertEquals("Lizenzvereinbarung|Lizenzvereinbarung|", dialogTitles());
		assertEquals("AG Jagdaufsicht", a.getSupportActionBar().getTitle().toString());
		assertEquals(5, shadowOf(a).getOptionsMenu().size());
		// The first child of the sliding tabs view holds one TextView per tab, in page order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0);
		String t = "";
		for (int i = 0; i < tabs.getChildCount(); i++) t += ((TextView) tabs.getChildAt(i)).getText() + "|";
		assertEquals("POSITION|NACHBARN|KARTE|INFO|", t);
		// Clicking the third tab selects page index 2 of the view pager.
		tabs.getChildAt(2).performClick();
		assertEquals(2, a.mViewPager.getCurrentItem());
		TestSupport.fix(47.45, 8.10);
		// Even after this launch path, a fix arrives and is shown in decimal degrees with six
		// places.
		assertTrue(shows(a, R.id.sendButton, "N 47.450000 / E 8.100000"));
	}

	/** Fix zeigt Koordinaten, Genauigkeit, Höhe, Adresse, Revier mit Personen und Knöpfen, Nachbarn, Grenzen. */
	@Test
	public void fixShowsPositionDistrictAndBorders() {
		MainActivity a = fixed(47.45, 8.10);
		// Height, address and the second neighbour can show up after the fix, so each is awaited
		// before the single combined comparison.
		assertTrue(shows(a, R.id.elevation, "Höhe: 690 m ü. M."));
		assertTrue(shows(a, R.id.address, "Riedstrasse 14, 5992 Kauzenried"));
		assertTrue(shows(a, R.id.NBR2Reviername, "Rehweid"));
		assertEquals("N 47.450000 / E 8.100000|Genauigkeit: 8 m|Amselhalde|102|Baumann Peter|Frei Andrea|Huber Martin|Fuchsegg|101|",
				text(a, R.id.sendButton, R.id.accuracy, R.id.Reviername, R.id.Reviernummer, R.id.JANameVorname,
						R.id.STV1NameVorname, R.id.STV2NameVorname, R.id.NBR1Reviername, R.id.NBR1Reviernummer));
		// In the district data the mobile number is set and the landline reads 'unbestimmt',
		// matching enabled and disabled buttons.
		assertTrue(a.findViewById(R.id.JAImageButton1).isEnabled());
		assertFalse(a.findViewById(R.id.JAImageButton2).isEnabled());
		assertTrue(TestSupport.idleUntil(() -> {
			String c = "";
			// Polylines are read in drawing order and must be one red followed by two blue, one
			// per border of the district and its two neighbours; lines of other colours are
			// ignored.
			for (com.google.android.gms.maps.model.Polyline p : a.mMap.getPolylines()) c += p.getColor() == Color.RED ? "r" : p.getColor() == Color.BLUE ? "b" : "";
			return c.equals("rbb");
		}));
	}

	/** Langes Drücken wechselt WGS84 dezimal -> Grad/Min/Sek -> CH1903 -> dezimal. */
	@Test
	public void longPressCyclesFormats() {
		MainActivity a = fixed(47.45, 8.10);
		String s = "";
		for (int i = 0; i < 3; i++) {
			a.sendButton.performLongClick();
			s += a.sendButton.getText() + "|";
		}
		// The cycle goes from degrees/minutes/seconds to CH1903 north/east and back to decimal:
		// 0.45·60 = 27 gives 47°27', and 0.1·60 = 6 gives 8°6'.
		assertEquals("N 47°27'0.00\" / E 8°6'0.00\"|N 255677 / E 649879|N 47.450000 / E 8.100000|", s);
	}

	/** Tippen öffnet die Notizliste der Position; eine gespeicherte Notiz bleibt nach Neustart. */
	@Test
	public void tapOpensNotesThatPersist() {
		MainActivity a = fixed(47.45, 8.10);
		a.sendButton.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(NoteListActivity.class.getName(), i.getComponent().getClassName());
		NoteListActivity n = Robolectric.buildActivity(NoteListActivity.class, i).setup().get();
		// The note screen shows the position without padded decimals.
		assertEquals("N 47.45 / E 8.1|", text(n, R.id.notePosition));
		((EditText) n.findViewById(R.id.noteText)).setText("Rehbock");
		n.findViewById(R.id.noteSave).performClick();
		// A second activity built from the same intent must list the saved note, with its
		// position, as the first entry.
		n = Robolectric.buildActivity(NoteListActivity.class, i).setup().get();
		assertTrue(((ListView) n.findViewById(R.id.noteList)).getAdapter().getItem(0).toString().endsWith("N 47.45 / E 8.1\nRehbock"));
	}

	/** Schalter offline/online, Standort im System aus/ein; nach online prüft ein Fix wieder den Kanton. */
	@Test
	public void onlineOfflineSwitchAndSystemLocation() throws Exception {
		MainActivity a = fixed(47.45, 8.10);
		a.findViewById(R.id.switch1).performClick();
		// Going offline replaces the position, height and address texts, resets the district to
		// 'unbestimmt' and shows the all-districts button.
		assertEquals("offline|offline|Offline-Suche bereit|unbestimmt|", text(a, R.id.sendButton, R.id.elevation, R.id.address, R.id.Reviername));
		assertTrue(a.findViewById(R.id.alleReviere).isShown());
		a.findViewById(R.id.switch1).performClick();
		assertEquals("Position wird ermittelt…|", text(a, R.id.sendButton));
		TestSupport.fix(47.20, 8.10);
		// The fix at latitude 47.20 is reported by toast as outside the canton.
		assertTrue(TestSupport.idleUntil(() -> "Die Position liegt ausserhalb des Kantons.".equals(ShadowToast.getTextOfLatestToast())));
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		for (boolean on : new boolean[] {false, true}) {
			shadowOf(lm).setLocationEnabled(on);
			// The change is announced by notifying the LOCATION_PROVIDERS_ALLOWED URI, and the
			// sendButton text must then follow: offline when off, searching when on.
			a.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), null);
			assertTrue(shows(a, R.id.sendButton, on ? "Position wird ermittelt…" : "offline"));
		}
		TestSupport.fix(47.35, 8.10);
		assertTrue(shows(a, R.id.Reviername, "Hirschmatt"));
		// zweiter Start in neuem Prozess (statische Felder leer), nachdem das System den Cache geleert hat
		assertTrue(TestSupport.idleUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0));
		// firstTime is a private static object field: false makes the launch act as a later one,
		// and finally sets it back to null.
		Field firstTime = MainActivity.class.getDeclaredField("firstTime");
		firstTime.setAccessible(true);
		firstTime.set(null, false);
		// With the static district and border data and the cache directory all cleared, the
		// offline search has nothing loaded and says so.
		MainActivity.msKanton = null;
		MainActivity.msGrenzen = null;
		for (File f : a.getCacheDir().listFiles()) f.delete();
		try {
			MainActivity b = TestSupport.launchAccepted().get();
			b.findViewById(R.id.switch1).performClick();
			assertEquals("Revierdaten nicht geladen|", text(b, R.id.address));
		} finally {
			firstTime.set(null, null);
		}
	}

	/**
	 * Waits for a dialog with the title, then returns the last shown one whose title matches
	 * exactly, or null if none appeared in time.
	 */
	private static AlertDialog dialog(String title) {
		TestSupport.idleUntil(() -> dialogTitles().contains(title));
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) found = (AlertDialog) d;
		return found;
	}

	/** Standort beim Start aus: der Dialog fragt; OK, dann Standort im System ein: online, ein Fix zeigt sein Revier. "Offline" bleibt offline. */
	@Test
	public void locationOffAtStartAsksToSwitchItOn() {
		// The first pass answers OK on a first launch, so the licence dialog comes first; the
		// second pass answers the negative button and breaks after the offline check, so the loop
		// runs at most twice.
		for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			// The dialog history is reset so that dialog() sees only this pass's dialogs.
			ShadowDialog.reset();
			StartApp.phoneState();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).setLocationEnabled(false);
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			if (button == AlertDialog.BUTTON_POSITIVE) // beim ersten Start
				dialog("Lizenzvereinbarung").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			dialog("Standort ist ausgeschaltet").getButton(button).performClick();
			TestSupport.settle(500);
			Switch offline = a.findViewById(R.id.switch1);
			// The offline switch is checked only when the user declined to turn location on.
			assertEquals(button == AlertDialog.BUTTON_NEGATIVE, offline.isChecked());
			if (button == AlertDialog.BUTTON_NEGATIVE) {
				assertEquals("offline|", text(a, R.id.sendButton));
				break;
			}
			// OK opens the system location settings screen.
			assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
			shadowOf(lm).setLocationEnabled(true);
			a.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), null);
			TestSupport.fix(47.35, 8.10);
			assertTrue(shows(a, R.id.Reviername, "Hirschmatt"));
			assertFalse(offline.isChecked());
		}
	}

	/** isBetterLocation: erster Fix über 40 m und nicht genauere Fixe werden verworfen, ein genauerer ersetzt. */
	@Test
	public void onlyMoreAccurateFixReplacesPosition() {
		MainActivity a = TestSupport.launchAccepted().get();
		TestSupport.fix(47.35, 8.00, 45);
		TestSupport.settle(1500);
		assertEquals("Position wird ermittelt…|", text(a, R.id.sendButton));
		TestSupport.fix(47.45, 8.10, 10);
		// Equal accuracy of 10 m does not count as more accurate, so this fix is dropped just like
		// the 30 m one after it.
		TestSupport.fix(47.35, 8.10, 10);
		TestSupport.fix(47.44, 8.20, 30);
		TestSupport.settle(2000);
		assertEquals("N 47.450000 / E 8.100000|", text(a, R.id.sendButton));
		TestSupport.fix(47.35, 8.10, 9);
		assertTrue(shows(a, R.id.sendButton, "N 47.350000"));
	}

	/** Zurück zeigt den Hinweis, nach über 3 s wieder; erst ein zweites innert 3 s schliesst. */
	@Test
	public void backTwiceCloses() throws Exception {
		MainActivity a = TestSupport.launchAccepted().get();
		a.onBackPressed();
		assertEquals("Zum Beenden nochmals Zurück drücken", ShadowToast.getTextOfLatestToast());
		// 3.1 s is past the 3 s window, so the next press counts as a new first press; the
		// immediate third press falls inside the window.
		Thread.sleep(3100);
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** Ein Absturz in einem Thread zeigt den Dialog mit Bericht-Knopf (Knöpfe beenden den Prozess: nicht tippen). */
	@Test
	public void crashShowsReportDialog() throws Exception {
		TestSupport.launchAccepted();
		// The exception is uncaught on a plain thread, so it reaches the default uncaught
		// exception handler, which leads to the report dialog.
		Thread t = new Thread(() -> { throw new IllegalStateException("Test"); });
		t.start();
		t.join();
		assertTrue(TestSupport.idleUntil(() -> dialogTitles().endsWith("Entschuldige...!|")));
		// The crash dialog is at index 1 because the launch's licence dialog was shown first.
		AlertDialog d = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
		assertTrue(TestSupport.idleUntil(d::isShowing));
		assertEquals("Leider hat diese App gestoppt", shadowOf(d).getMessage().toString());
		assertEquals("Raport", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// "Raport" teilt den Bericht und beendet dann den Prozess: das Beenden wird hier abgefangen
		SecurityManager before = System.getSecurityManager();
		java.util.concurrent.CountDownLatch exit = new java.util.concurrent.CountDownLatch(1);
		// This security manager allows every permission except exit; it counts down the latch and
		// throws, so the test process survives the report button.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission p) {}
			@Override public void checkExit(int status) { exit.countDown(); throw new SecurityException("exit " + status); }
		});
		try {
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent[] share = new Intent[1];
			// Each poll takes the application's next started activity, skipping intents that are
			// not a chooser until one appears.
			assertTrue(TestSupport.idleUntil(() -> (share[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
					&& Intent.ACTION_CHOOSER.equals(share[0].getAction())));
			Intent report = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: Test"));
			// The latch proves that an exit was attempted within 10 seconds of the click.
			assertTrue(exit.await(10, java.util.concurrent.TimeUnit.SECONDS));
		} finally {
			// The previous security manager is restored even when an assertion fails.
			System.setSecurityManager(before);
		}
	}

	/** Unter 150 MiB freiem Speicher erscheint beim Start die Warnung (OK beendet: nicht tippen). */
	@Test
	public void lowMemoryWarnsAtStart() {
		StartApp.phoneState();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 100 << 20 bytes is 100 MiB, below the 150 MiB limit.
		mi.availMem = 100L << 20;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog d = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Warnung", shadowOf(d).getTitle().toString());
		assertEquals("Zu wenig freier Arbeitsspeicher. Die App wird beendet.", shadowOf(d).getMessage().toString());
		// The warning cannot be cancelled, and its OK button ends the process, so the test only
		// inspects it.
		assertFalse(shadowOf(d).isCancelable());
	}
}
