/*
 * Robolectric tests for the data layer: BinarySearch over sorted name lists, ReadFile parsing of
 * the district XML into a Kanton and of the border GPX data into Grenze lists, and the region file
 * MainActivity saves for the current district and its two neighbours. Servers are started once for
 * the class. Missing values in the data come back as the text 'unbestimmt', and several assertions
 * depend on that.
 */
package com.solvorio.jagdaufsicht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	@BeforeClass
	public static void servers() throws Exception { TestSupport.startServers("1.0"); }

	@AfterClass
	public static void stop() { StandInServer.stop(); }

	@Test
	public void binarySearchHitsMissesAndEdges() {
		// Lists of 0 to 6 sorted items cover the empty list and both odd and even lengths; each
		// present item must be found at its own index.
		for (int n = 0; n <= 6; n++) {
			ArrayList<String> items = new ArrayList<>();
			for (int i = 0; i < n; i++) items.add("b" + i);
			for (int i = 0; i < n; i++) assertEquals(i, BinarySearch.binarySearch(items, "b" + i));
			// Probes fall before all items ("a", "b"), after them ("c") and between them ("b00"
			// between b0 and b1, "b2a" between b2 and b3); the contains check skips any probe that
			// is actually in the list.
			for (String absent : new String[] { "a", "c", "b", "b00", "b2a" })
				if (!items.contains(absent)) assertEquals(absent, -1, BinarySearch.binarySearch(items, absent));
		}
	}

	@Test
	public void readsDistrictsLinksNeighboursAndNameLists() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Kanton k = ReadFile.readXMLFile(c, "ag_revierdaten.xml", true);
		List<String> names = Arrays.asList("Amselhalde", "Birkenmoos", "Dachsrain", "Fuchsegg", "Hirschmatt", "Rehweid");
		// Names come back sorted, which the binary search on the next line requires.
		assertEquals(names, k.getRevierNamenArray());
		for (int i = 0; i < 6; i++) assertEquals(i, BinarySearch.binarySearch(k.getRevierNamenArray(), names.get(i)));
		// There are 17 supervisor entries, each starting with a three-digit district number and
		// sorted as text.
		assertEquals(17, k.getJANamenArray().size());
		assertEquals("102 Baumann Peter", k.getJANamenArray().get(0));
		assertEquals("103 Wyss Sandra", k.getJANamenArray().get(16));
		// Index 3 is Fuchsegg's region; its Revier array holds the district itself at index 0 and
		// its neighbours from index 1, so index 1 is Amselhalde.
		Revier[] fuchsegg = k.getRegionList().get(3).getReviere();
		assertEquals("Amselhalde", fuchsegg[1].getName());
		assertEquals("079 555 21 10", fuchsegg[1].getJAMobile());
		assertEquals("unbestimmt", fuchsegg[1].getJANetz());
		// Positions stay strings exactly as written in the data, so 8.1 has no trailing zero.
		assertEquals("47.4441", fuchsegg[1].getPosition().getlatitude());
		assertEquals("8.1", fuchsegg[1].getPosition().getlongitude());
		assertEquals("Dachsrain", fuchsegg[2].getName());
		assertEquals("062 555 43 20", fuchsegg[2].getSTV2Netz());
		Revier[] birkenmoos = k.getRegionList().get(1).getReviere();
		assertEquals("105", birkenmoos[1].getNummer());
		// An unknown neighbour slot is filled with 'unbestimmt' for both its number and its name.
		assertEquals("unbestimmt", birkenmoos[2].getNummer());
		assertEquals("unbestimmt", birkenmoos[2].getName());
		assertEquals("unbestimmt", k.getRegionList().get(5).getReviere()[0].getSTV2Mobile());
		// delete returning true shows the first read left a copy in the cache directory; the
		// second read with false must give the same names without that copy.
		assertTrue(new File(c.getCacheDir(), "ag_revierdaten.xml").delete());
		assertEquals(names, ReadFile.readXMLFile(c, "ag_revierdaten.xml", false).getRevierNamenArray());
	}

	@Test
	public void readsBordersAndAreas() throws Exception {
		List<Grenze> g = ReadFile.readGPXFile(RuntimeEnvironment.getApplication(), true).getGrenzeList();
		// There are six borders, numbered 101 to 106 in list order.
		assertEquals(6, g.size());
		int[] points = { 7, 8, 7, 7, 8, 7 };
		for (int i = 0; i < 6; i++) {
			assertEquals("10" + (i + 1), g.get(i).getRevNummer());
			List<PolygonPt> ring = g.get(i).getKoordinaten().getPolygonPtList();
			assertEquals(points[i], ring.size());
			// Each ring is closed, with the last point exactly repeating the first, so the point
			// counts include the repeat.
			assertEquals(ring.get(0).getlat(), ring.get(ring.size() - 1).getlat(), 0);
			assertEquals(ring.get(0).getlon(), ring.get(ring.size() - 1).getlon(), 0);
		}
		// Areas are in square metres: 77416023.699 m² is 7741.6 ha, which shows as 7742 ha on the
		// Fuchsegg marker in the map tests.
		assertEquals(77416023.699, g.get(0).getRevArea(), 1e-6);
		assertEquals(83033838.222, g.get(5).getRevArea(), 1e-6);
		assertEquals(47.5, g.get(1).getKoordinaten().getPolygonPtList().get(0).getlat(), 0);
		assertEquals(8.05, g.get(1).getKoordinaten().getPolygonPtList().get(0).getlon(), 0);
	}

	@Test
	public void savedRegionReadsBackWithNeighboursAndBorders() {
		MainActivity a = TestSupport.launchAccepted().get();
		TestSupport.fix(47.45, 8.10);
		// Waiting for the second neighbour's name ensures all three districts are known before
		// saving.
		assertTrue(TestSupport.idleUntil(() -> "Rehweid".contentEquals(MainActivity.mNBR2Reviername.getText())));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		// The save menu item is invoked directly, and the result is read back from region.xme.
		Kanton saved = a.ReadDBFile(a, "region.xme", false);
		// The saved file holds the current district followed by its two neighbours, each with its
		// own border area.
		assertEquals(3, saved.getRegionList().size());
		String[] names = { "Amselhalde", "Fuchsegg", "Rehweid" };
		double[] areas = { 89593259.385, 77416023.699, 84567051.732 };
		for (int i = 0; i < 3; i++) {
			Region r = saved.getRegionList().get(i);
			assertEquals(names[i], r.getReviere()[0].getName());
			assertEquals(areas[i], r.getCoordinates().getAreaObject().getArea(), 1e-6);
		}
		Region main = saved.getRegionList().get(0);
		assertEquals("Fuchsegg", main.getReviere()[1].getName());
		assertEquals("Rehweid", main.getReviere()[2].getName());
		assertEquals("079 555 23 10", main.getReviere()[0].getSTV2Mobile());
		// The main region keeps its border as 8 route points stored as text; this matches the
		// 8-point ring of district 102 read from the GPX data above, whose first latitude is also
		// 47.5.
		assertEquals(8, main.getCoordinates().getRtePtList().size());
		assertEquals(47.5, Double.parseDouble(main.getCoordinates().getRtePtList().get(0).getlat()), 0);
		assertEquals("Keller Reto", saved.getRegionList().get(1).getReviere()[0].getJagdaufsicht());
	}
}
