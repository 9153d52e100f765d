package com.solvorio.jagdaufsicht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchAndRegionJobsTest {

	@BeforeClass
	public static void servers() throws Exception { TestSupport.startServers("1.0"); }

	@AfterClass
	public static void stop() { StandInServer.stop(); }

	/**
	 * The switch is clicked once, after launch and EULA, before any search menu item is used.
	 */
	private static MainActivity offline() {
		MainActivity a = TestSupport.launchAccepted().get();
		a.findViewById(R.id.switch1).performClick();
		return a;
	}

	/** Suche über das Menü: Text eingeben, den einzigen Treffer wählen; liefert den Kontakt-Dialog. */
	private static AlertDialog search(MainActivity a, int item, int searchView, int list, String query) {
		// The query is set with submit false, so only the list's filtering runs. idleUntil then
		// waits up to about 15 s for exactly one row. If the query matches none or several rows,
		// the assertion fails.
		shadowOf(a).clickMenuItem(item);
		((SearchView) a.findViewById(searchView)).setQuery(query, false);
		ListView lv = a.findViewById(list);
		assertTrue(TestSupport.idleUntil(() -> lv.getAdapter().getCount() == 1));
		// Clicking the only row opens the contact dialog, which is read back as the latest
		// AlertDialog.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void take(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the UI updates posted by the dialog button run before the
		// caller asserts on the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void searchDistrictByName() {
		MainActivity a = offline();
		AlertDialog d = search(a, R.id.action_search_revier, R.id.revier_search_view, R.id.revier_list_view, "Hirsch");
		assertTrue(shadowOf(d).getMessage().toString().contains("Zimmermann Beat\nMobile: 079 555 51 10"));
		take(d);
		assertEquals("Hirschmatt", text(a, R.id.Reviername));
		assertEquals("Dachsrain", text(a, R.id.NBR1Reviername));
		// Accepting the district puts three markers on the map and centres the camera at latitude
		// 47.3577, checked within 1e-9.
		assertEquals(3, a.getMap().getMarkers().size());
		assertEquals(47.3577, a.getMap().getCameraTarget().latitude, 1e-9);
	}

	@Test // 103 Rehweid ohne 2. Stellvertreter
	public void searchDistrictByPerson() {
		MainActivity a = offline();
		AlertDialog d = search(a, R.id.action_search_person, R.id.person_search_view, R.id.person_list_view, "Wyss");
		String msg = shadowOf(d).getMessage().toString();
		assertTrue(msg, msg.contains("Wyss Sandra") && !msg.contains("2. Stellvertreter"));
		take(d);
		assertEquals("Rehweid", text(a, R.id.Reviername));
		// The dialog had no second-deputy line, so that field falls back to "unbestimmt" and its
		// button is disabled.
		assertEquals("unbestimmt", text(a, R.id.STV2NameVorname));
		assertFalse(a.findViewById(R.id.STV2ImageButton01).isEnabled());
	}

	@Test
	public void saveShowAgainAndDeleteRegion() {
		MainActivity a = offline();
		take(search(a, R.id.action_search_revier, R.id.revier_search_view, R.id.revier_list_view, "Fuchs"));
		// saveItem is read as a static field of MainActivity.
		assertTrue(MainActivity.saveItem.isEnabled());
		shadowOf(a).clickMenuItem(R.id.action_save);
		assertEquals("Revier gespeichert", ShadowToast.getTextOfLatestToast());
		File saved = new File(a.getFilesDir(), "region.xme");
		assertTrue(saved.exists());
		// The first switch click shows "unbestimmt". The second brings back Fuchsegg, its
		// neighbour and three markers, which comes from region.xme.
		a.findViewById(R.id.switch1).performClick();
		assertEquals("unbestimmt", text(a, R.id.Reviername));
		a.findViewById(R.id.switch1).performClick();
		assertEquals("Fuchsegg", text(a, R.id.Reviername));
		assertEquals("Dachsrain", text(a, R.id.NBR2Reviername));
		assertEquals(3, a.getMap().getMarkers().size());
		// Delete removes the saved file and resets the district name.
		shadowOf(a).clickMenuItem(R.id.action_delete);
		assertFalse(saved.exists());
		assertEquals("unbestimmt", text(a, R.id.Reviername));
	}
}
