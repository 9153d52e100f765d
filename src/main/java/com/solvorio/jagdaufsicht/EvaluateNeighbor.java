/*
 * Runs two background steps in a chain. GetBaseRegionIndex tests the point against each border in
 * the shared MainActivity.msGrenzen, in list order, and keeps the first border that contains it.
 * Only on a hit does it start GetNBRTask, which finds that border's region in
 * MainActivity.msKanton and collects up to two neighbor number/name pairs. The neighbor pairs are
 * handed over through the public neighborPairList field before the neighbor UI methods run. When
 * no border contains the point, the main and both neighbor areas are cleared and both progress
 * bars are hidden.
 */
package com.solvorio.jagdaufsicht;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sucht das Revier, in dessen Grenze der Punkt liegt, und füllt danach Haupt- und Nachbarfelder.
 * Das Erzeugen startet die Auswertung; die Oberfläche wird im UI-Thread (onPostExecute)
 * aktualisiert. MainActivity.clearNeighbors bricht die Tasks ab.
 */
public class EvaluateNeighbor {

	MainActivity mActivity;
	Context mContext;
	double mLat;
	double mLon;

	public GetBaseRegionIndex getBaseRegionIndex = null;
	public GetNBRTask getNBRTask = null;
	// Gefundene Nachbarn als Paare Nummer -> Name
	public List<Map<String, String>> neighborPairList = null;

	public EvaluateNeighbor(MainActivity activity, Context context, double lat, double lon) {
		mActivity = activity;
		mContext = context;
		mLat = lat;
		mLon = lon;
		getBaseRegionIndex = new GetBaseRegionIndex();
		getBaseRegionIndex.execute();
	}

	// Strahlverfahren (ray casting) über die Grenzpunkte
	static boolean isInside(List<PolygonPt> border, double lat, double lon) {
		boolean inside = false;
		// j trails i by one and starts at the last point, so each edge, including the closing one,
		// is tested once. Example with a unit square and the point (0.5, 0.5): only the two
		// vertical edges straddle lat 0.5. The edge at lon 0 fails 0.5 < 0 and the edge at lon 1
		// passes, giving one toggle, so the point is inside. Horizontal edges never pass the
		// straddle test, so the division never divides by zero.
		for (int i = 0, j = border.size() - 1; i < border.size(); j = i++) {
			PolygonPt a = border.get(i), b = border.get(j);
			if ((a.getlat() > lat) != (b.getlat() > lat)
					&& lon < (b.getlon() - a.getlon()) * (lat - a.getlat()) / (b.getlat() - a.getlat()) + a.getlon())
				inside = !inside;
		}
		return inside;
	}

	// Index der Grenze in MainActivity.msGrenzen, die den Punkt enthält, sonst -1
	protected class GetBaseRegionIndex extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			if (MainActivity.msGrenzen == null) return -1;
			List<Grenze> grenzen = MainActivity.msGrenzen.getGrenzeList();
			// isCancelled is checked before every border so a cancel stops the scan between
			// borders. If borders overlap, the lowest index wins.
			for (int i = 0; i < grenzen.size() && !isCancelled(); i++) {
				List<PolygonPt> border = grenzen.get(i).getKoordinaten().getPolygonPtList();
				// Borders without a point list are skipped rather than treated as containing the
				// point.
				if (border != null && isInside(border, mLat, mLon))
					return i;
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer i) {
			// The neighbor task starts only after the main fields are filled, so the neighbor
			// fields update later.
			if (i >= 0) {
				mActivity.UpdateUIMain(i);
				getNBRTask = new GetNBRTask();
				getNBRTask.execute(i);
			} else {
				// Punkt in keinem Revier
				mActivity.clearMain();
				mActivity.clearNBR1();
				mActivity.clearNBR2();
				if (MainActivity.mActivityIndicator != null)
					MainActivity.mActivityIndicator.setVisibility(View.GONE);
				if (MainActivity.mNeighborIndicator != null)
					MainActivity.mNeighborIndicator.setVisibility(View.GONE);
			}
		}
	}

	// Nachbarn (Slots 1 und 2 der Region) des Reviers mit Grenzindex i
	protected class GetNBRTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			if (MainActivity.mNeighborIndicator != null)
				MainActivity.mNeighborIndicator.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			int i = params[0];
			List<Map<String, String>> pairs = new ArrayList<Map<String, String>>();
			// The border is matched to its region by hunting-ground number. If no region matches,
			// the index is -1 and the list stays empty, but onPostExecute still updates both
			// neighbor areas.
			int regionIdx = MainActivity.MU.Grenzen2Region(MainActivity.msGrenzen.getGrenzeList().get(i).getRevNummer(), MainActivity.msKanton);
			if (regionIdx >= 0) {
				Revier[] reviere = MainActivity.msKanton.getRegionList().get(regionIdx).getReviere();
				// Only slots 1 and 2 are read. Null entries and numbers containing "unbestimmt"
				// are skipped, so the list holds zero, one or two pairs.
				for (int n = 1; n < 3; n++)
					if (reviere[n] != null && !reviere[n].getNummer().contains("unbestimmt"))
						pairs.add(MainActivity.getDataPair(reviere[n].getNummer() + "," + reviere[n].getName()));
			}
			// The field is written here in the background and read by UpdateUINeighbor1 and
			// UpdateUINeighbor2 from onPostExecute.
			neighborPairList = pairs;
			return i;
		}

		@Override
		protected void onPostExecute(Integer i) {
			mActivity.UpdateUINeighbor1(i);
			mActivity.UpdateUINeighbor2(i);
			if (MainActivity.mNeighborIndicator != null)
				MainActivity.mNeighborIndicator.setVisibility(View.GONE);
		}
	}
}
