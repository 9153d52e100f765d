/*
 * Checks smaller UI rules that need no full search flow: the text colour chosen per message string
 * and the enabled, visible and alpha state of the toolbar items. It also checks the district and
 * canton a GPS fix resolves to, the size formatting and the file copy results. fixAt() depends on
 * the neighbour AsyncTasks finishing before the shown names are read.
 */
package com.solvorio.jagdaufsicht;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {

	@BeforeClass
	public static void servers() throws Exception { TestSupport.startServers("1.0"); }

	@AfterClass
	public static void stop() { StandInServer.stop(); }

	@Test
	public void colourFollowsMessageKind() {
		Context c = RuntimeEnvironment.getApplication();
		ColorStringBinder csb = new ColorStringBinder(c);
		TextView tv = new TextView(c);
		// Each pair maps a string resource to its expected colour: red for offline and unknown,
		// orange 0xFFFF8800 for net_is_off and locdefault, green for the other two.
		int[][] cases = { { R.string.offline, Color.RED }, { R.string.unknown, Color.RED },
				{ R.string.net_is_off, 0xFFFF8800 }, { R.string.locdefault, 0xFFFF8800 },
				{ R.string.offline_search_ready, Color.GREEN }, { R.string.action_save, Color.GREEN } };
		for (int[] k : cases) {
			// Resetting to blue before each case stops a colour left over from the previous case
			// from passing.
			tv.setTextColor(Color.BLUE);
			csb.setText(tv, k[0]);
			assertEquals(c.getString(k[0]), tv.getText().toString());
			// The string text is the assertion message, so a failure names the case.
			assertEquals(c.getString(k[0]), k[1], tv.getCurrentTextColor());
		}
	}

	/**
	 * Passing an alpha below zero skips the icon check; the hidden-item calls pass -1.
	 */
	private static void item(MenuItem m, boolean enabled, boolean visible, int alpha) {
		assertEquals(m.getTitle() + " enabled", enabled, m.isEnabled());
		assertEquals(m.getTitle() + " visible", visible, m.isVisible());
		if (alpha >= 0) assertEquals(m.getTitle() + " alpha", alpha, m.getIcon().getAlpha());
	}

	@Test
	public void toolBarStates() {
		TestSupport.launchAccepted();
		ToolBarManager t = MainActivity.TBM;
		// Right after launch, before the switch is clicked, all five items are hidden and
		// disabled.
		for (MenuItem m : new MenuItem[] { t.mSearchRevier, t.mSearchPerson, t.mSave, t.mDelete, t.mGMaps }) item(m, false, false, -1);
		MainActivity.switchOnlineOffline.performClick();
		TestSupport.settle(300);
		item(t.mSearchRevier, true, true, 255);
		item(t.mSearchPerson, true, true, 255);
		for (MenuItem m : new MenuItem[] { t.mSave, t.mDelete, t.mGMaps }) item(m, false, true, 60);
		// Only the outcome is asserted: search-by-district and save are greyed to alpha 60, and
		// delete is enabled.
		t.setToolBar(false, false, true, false, false);
		item(t.mSearchRevier, false, true, 60);
		item(t.mSave, false, true, 60);
		item(t.mDelete, true, true, 255);
		// A district name is set first. With it, the next call enables person search, save, delete
		// and gmaps at full alpha.
		MainActivity.mReviername.setText("Amselhalde");
		t.setToolBar(false, true, false, true, false);
		for (MenuItem m : new MenuItem[] { t.mSearchPerson, t.mSave, t.mDelete, t.mGMaps }) item(m, true, true, 255);
		t.setToolBar(false, true, true, true, true);
		for (MenuItem m : new MenuItem[] { t.mSearchRevier, t.mSave, t.mDelete, t.mGMaps }) item(m, false, false, -1);
	}

	private static void fixAt(MainActivity a, double lat, double lon) {
		// Clicking twice leaves the switch as it was while restarting what it controls. The 300 ms
		// settle lets that run before the fix.
		MainActivity.switchOnlineOffline.performClick();
		MainActivity.switchOnlineOffline.performClick();
		TestSupport.settle(300);
		// Clearing toasts makes the outside-canton check see only toasts caused by this fix.
		ShadowToast.reset();
		TestSupport.fix(lat, lon);
		// getNBRTask may be null, as when no neighbour lookup starts. Then only the base task must
		// finish.
		assertTrue(TestSupport.idleUntil(() -> a.neighbors != null && a.neighbors.getBaseRegionIndex.getStatus() == AsyncTask.Status.FINISHED
				&& (a.neighbors.getNBRTask == null || a.neighbors.getNBRTask.getStatus() == AsyncTask.Status.FINISHED)));
		TestSupport.settle(200);
	}

	@Test
	public void districtAndCantonOfAFix() {
		MainActivity a = TestSupport.launchAccepted().get();
		String outside = a.getString(R.string.outside_kanton);
		fixAt(a, 47.35, 8.20);
		assertEquals("Birkenmoos", MainActivity.mReviername.getText().toString());
		assertEquals("Hirschmatt", MainActivity.mNBR1Reviername.getText().toString());
		assertEquals("unbestimmt", MainActivity.mNBR2Reviername.getText().toString());
		assertFalse(ShadowToast.showedToast(outside));
		fixAt(a, 47.4775, 8.046);
		// Either of the two names is accepted for this point.
		assertTrue(MainActivity.mReviername.getText().toString().matches("Amselhalde|Fuchsegg"));
		fixAt(a, 47.40, 8.30);
		assertEquals("unbestimmt", MainActivity.mReviername.getText().toString());
		assertFalse(ShadowToast.showedToast(outside));
		// This fix yields no district and is the only one here that shows the outside-canton
		// toast.
		fixAt(a, 47.20, 8.10);
		assertEquals("unbestimmt", MainActivity.mReviername.getText().toString());
		assertTrue(ShadowToast.showedToast(outside));
	}

	@Test
	public void formatSizeUnits() {
		// Input is in KiB and moves to the next unit only above 1024 of it: 1024 stays "1024 KiB",
		// and 153600/1024 = 150 gives MiB. Likewise 1048576 gives "1024 MiB", and
		// 3145728/1024/1024 = 3 gives "3 GiB".
		assertEquals("512 KiB", MemoryStatus.formatSize(512));
		assertEquals("1024 KiB", MemoryStatus.formatSize(1024));
		assertEquals("150 MiB", MemoryStatus.formatSize(153600));
		assertEquals("1024 MiB", MemoryStatus.formatSize(1048576));
		assertEquals("3 GiB", MemoryStatus.formatSize(3145728));
	}

	@Test
	public void copyFileMissingSourceAndTarget() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File src = new File(c.getFilesDir(), "a.xml"), dst = new File(c.getFilesDir(), "b.xml");
		// A missing source returns -1 with no target file and no toast. A missing target folder
		// returns -1 with one toast, and success returns 0 with the bytes copied.
		assertEquals(-1, FileUtils.copyFile(c, src, dst));
		assertFalse(dst.exists());
		assertEquals(0, ShadowToast.shownToastCount());
		Files.write(src.toPath(), new byte[] { 1, 2, 3 });
		assertEquals(-1, FileUtils.copyFile(c, src, new File(c.getFilesDir(), "no/b.xml")));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, FileUtils.copyFile(c, src, dst));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(dst.toPath()));
	}
}
