/*
 * Gathers helpers used with MainActivity: coordinate text, rounding, polylines and markers added
 * to activity.mMap, lookups between hunting-ground numbers, names and list indexes, file moves,
 * the soft keyboard and the browser. Every lookup reads slot 0 of a region's Revier array as that
 * region's own ground. When nothing matches, lookups return -1 or an empty string. The drawing
 * methods add directly to the map of the activity passed in.
 */
package com.solvorio.jagdaufsicht;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

/**
 * Hilfsfunktionen: Koordinaten formatieren, runden, Grenzen und Marker zeichnen, Reviere
 * nachschlagen, Dateien verschieben.
 */
public class MyUtils {

	MainActivity mActivity;

	public MyUtils(MainActivity activity) {
		mActivity = activity;
	}

	// "N … / E …"; CH1903 (Werte weit über 90) in ganzen Metern, WGS84 mit Dezimalen
	public String getLocalizedCoordinateString(Context context, Location location) {
		double lat = location.getLatitude(), lon = location.getLongitude();
		// Degrees never exceed ±90 or ±180, so larger values are printed as whole numbers, e.g.
		// lat 1200000.4 gives "N 1200000". A point at 47.5/8.25 gives "N 47.500000 / E 8.250000",
		// with the decimal separator taken from the default locale.
		if (Math.abs(lat) > 90 || Math.abs(lon) > 180)
			return String.format(Locale.getDefault(), "N %d / E %d", Math.round(lat), Math.round(lon));
		return String.format(Locale.getDefault(), "N %.6f / E %.6f", lat, lon);
	}

	// "N …°…'…" / E …°…'…"" (Grad, Minuten, Sekunden)
	public String getLocalizedCoordinateDMSString(Context context, Location location) {
		return "N " + dms(location.getLatitude()) + " / E " + dms(location.getLongitude());
	}

	// Eine halbe Hundertstelsekunde dazu, damit das Abschneiden rundet (8.1° -> 8°6'0.00")
	private String dms(double degrees) {
		// signum applies the nudge away from zero, so southern and western values round the same
		// way and 0 stays 0. The parse expects the minutes to end at the first apostrophe and
		// exactly one character to follow the seconds. Seconds are then cut to two decimals: 8.1
		// becomes 8.1000013889, which is 6.0000833 minutes, leaving 0.005 seconds, which is cut to
		// 0.00.
		String s = new CoordinateConversion().degrees2DMS(degrees + Math.signum(degrees) * 0.005 / 3600);
		int i = s.indexOf('\'');
		double sec = Double.parseDouble(s.substring(i + 1, s.length() - 1));
		return s.substring(0, i + 1) + String.format(Locale.getDefault(), "%.2f", (long) (sec * 100) / 100.0) + "\"";
	}

	public long round(double value) {
		return Math.round(value);
	}

	public double round(double value, int places) {
		// BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 rounded to 2
		// places gives 2.68, not the 2.67 the binary value would suggest.
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	// Umriss des Kantons
	public PolylineOptions AddPolylines(double[] latitudes, double[] longitudes) {
		PolylineOptions options = new PolylineOptions().color(Color.BLACK).width(4f);
		// The longitude array must be at least as long as the latitude array. The line closes only
		// if the last point repeats the first.
		for (int i = 0; i < latitudes.length; i++)
			options.add(new LatLng(latitudes[i], longitudes[i]));
		return options;
	}

	// Grenze eines Reviers
	public PolylineOptions AddPolyline(List<PolygonPt> border, int colour) {
		PolylineOptions options = new PolylineOptions().color(colour).width(5f);
		for (PolygonPt pt : border)
			options.add(new LatLng(pt.getlat(), pt.getlon()));
		return options;
	}

	// Grenze in der Farbe zeichnen und Marker an der Position des Reviers (Name, Nummer, Fläche in ha)
	public void AddMarkerAndBorder(Context context, MainActivity activity, Kanton kanton, Double area,
			String name, List<PolygonPt> border, int colour) {
		// The border is drawn even when no region name matches, and in that case no marker is
		// added. Only the first matching region gets a marker.
		activity.mMap.addPolyline(AddPolyline(border, colour));
		for (Region region : kanton.getRegionList()) {
			if (region.getReviere()[0].getName().equals(name)) {
				addMarker(context, activity, region.getReviere()[0], area, colour);
				return;
			}
		}
	}

	// Dasselbe aus der gespeicherten Region (region.xme)
	public void AddNBRMarkerAndBorderSaved(Context context, MainActivity activity, Kanton saved, Double area,
			String name, int colour) {
		for (Region region : saved.getRegionList()) {
			if (region.getReviere()[0].getName().equals(name)) {
				PolylineOptions options = new PolylineOptions().color(colour).width(5f);
				// Saved points hold their coordinates as text. A value that is not a number throws
				// NumberFormatException.
				for (RtePt pt : region.getCoordinates().getRtePtList())
					options.add(new LatLng(Double.parseDouble(pt.getlat()), Double.parseDouble(pt.getlon())));
				activity.mMap.addPolyline(options);
				addMarker(context, activity, region.getReviere()[0], area, colour);
				return;
			}
		}
	}

	private void addMarker(Context context, MainActivity activity, Revier revier, Double area, int colour) {
		MarkerOptions marker = new MarkerOptions();
		marker.position(new LatLng(Double.parseDouble(revier.getPosition().getlatitude()),
				Double.parseDouble(revier.getPosition().getlongitude())));
		marker.title(revier.getName() + " " + context.getString(R.string.number) + " " + revier.getNummer());
		// area is in square metres and must not be null. Dividing by 10000 gives hectares, rounded
		// to a whole number: 123456 gives "12 ha".
		marker.snippet(round(area / 10000.0) + " ha");
		// Color.RED gets a red pin; every other colour gets a blue one.
		marker.icon(BitmapDescriptorFactory.defaultMarker(colour == Color.RED ?
				BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_BLUE));
		activity.mMap.addMarker(marker);
	}

	// Index der Region mit dieser Reviernummer, sonst -1
	public int Grenzen2Region(String nummer, Kanton kanton) {
		// The first region with this number wins, and later duplicates are never reached.
		for (int i = 0; i < kanton.getRegionList().size(); i++)
			if (kanton.getRegionList().get(i).getReviere()[0].getNummer().equals(nummer))
				return i;
		return -1;
	}

	// Index der Grenze mit dieser Reviernummer, sonst -1
	public int Region2Grenzen(String nummer, Grenzen grenzen) {
		for (int i = 0; i < grenzen.getGrenzeList().size(); i++)
			if (grenzen.getGrenzeList().get(i).getRevNummer().equals(nummer))
				return i;
		return -1;
	}

	public String ConvertRevName2RevNumber(String name, Kanton kanton) {
		for (Region region : kanton.getRegionList())
			if (region.getReviere()[0].getName().equals(name))
				return region.getReviere()[0].getNummer();
		return "";
	}

	public String ConvertRevNumber2RevName(String nummer, Kanton kanton) {
		for (Region region : kanton.getRegionList())
			if (region.getReviere()[0].getNummer().equals(nummer))
				return region.getReviere()[0].getName();
		return "";
	}

	public static void showKeyboard(Context context, EditText editText, boolean show) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// Focus is requested first so the keyboard attaches to this field.
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	// Datei kopieren und Quelle löschen (auch über Dateisystemgrenzen)
	public static void moveFile(String inputPath, String inputFile, String outputPath) {
		// mkdirs creates any missing output folders. The paths are joined by plain concatenation,
		// so each path needs its trailing separator.
		new File(outputPath).mkdirs();
		try (InputStream in = new FileInputStream(inputPath + inputFile);
				OutputStream out = new FileOutputStream(outputPath + inputFile)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The source is deleted only after the copy finished and both streams closed. On an
		// IOException the method returns early and keeps the source, though a partly written
		// target can remain.
		new File(inputPath + inputFile).delete();
	}

	public static void removeFile(String path, String file) {
		new File(path + file).delete();
	}

	public void openWebPage(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
