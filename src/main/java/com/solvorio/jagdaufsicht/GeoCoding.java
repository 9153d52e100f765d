/*
 * Turns text typed by the user into a map position and pushes it into MainActivity. The
 * constructor checks whether the text is a slash-separated integer pair, converted through
 * CC.SwissGridtoLL, or a decimal latitude,longitude pair, and records the outcome in
 * isCoordinates. doInBackground then looks up free text with the platform Geocoder and downloads
 * the geocoding web service's JSON answer for the text into sb. onPostExecute runs on the UI
 * thread and takes either the Geocoder matches or the addresses parsed by getAddress. From the
 * first match it updates the position, send button, marker, camera and toolbar, then starts the
 * elevation and address tasks.
 */
package com.solvorio.jagdaufsicht;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * No parameters or result pass through the AsyncTask generics; data moves between the constructor,
 * doInBackground and onPostExecute only through the fields below.
 */
public class GeoCoding extends AsyncTask<Void, Void, Void> {

	public MainActivity mActivity = new MainActivity();
	private static final String TAG = "GeoCoding";
	private String mAddressStr; // Contains the address string entered by the
								// user
	private String FormattedAddressLine = "";
	private String Street = "";
	private String StreetNr = "";
	private String Address2 = "";
	private String City = "";
	private String State = "";
	private String Country = "";
	private String County = "";
	private String PIN = "";
	/**
	 * For free text doInBackground replaces this with the Geocoder's list; for coordinate input it
	 * starts empty and getAddress appends one entry per JSON result.
	 */
	List<Address> results = new ArrayList<Address>();
	String URL;
	public Context mContext;
	LatLng latLng;
	/**
	 * Set by the constructor and read in both later phases to choose between the Geocoder path and
	 * the JSON path.
	 */
	Boolean isCoordinates = false;
	private double SGNorth, SGEast;
	private double latitude, longitude;
	CoordinateConversion CC = new CoordinateConversion();

	HttpURLConnection connection;
	BufferedReader br;
	StringBuilder sb;
	JSONObject jsonObj;

	/**
	 * Parses the entered text as Swiss grid or WGS84 coordinates if possible.
	 */
	public GeoCoding(Context context, String addr) {
		mAddressStr = addr;
		// The cast requires the context to be a MainActivity; any other Context throws
		// ClassCastException here.
		mActivity = (MainActivity) context;
		mContext = context;
		int index = MainActivity.firstOccuranceChar(mAddressStr, "/");
		// Only a positive index splits the text, and both halves must pass isInteger to be treated
		// as grid values.
		if (index > 0) {
			if (mActivity.isInteger(mAddressStr.substring(0, index))
					&& mActivity.isInteger(mAddressStr.substring(index + 1))) {
				SGNorth = Integer.parseInt(mAddressStr.substring(0, index));
				SGEast = Integer.parseInt(mAddressStr.substring(index + 1));
				// The smaller number is always taken as north, so "600000/200000" and
				// "200000/600000" both end as north 200000, east 600000.
				if (SGNorth > SGEast) {
					double tmp = SGNorth;
					SGNorth = SGEast;
					SGEast = tmp;
				}
				Double[] LatLon = CC.SwissGridtoLL(SGNorth, SGEast);
				latitude = LatLon[0];
				longitude = LatLon[1];
				// The text is rewritten as "lat,lon" in decimal, and doInBackground sends this
				// form in the web request.
				mAddressStr = Double.toString(LatLon[0]);
				mAddressStr += ",";
				mAddressStr += Double.toString(LatLon[1]);
				isCoordinates = true;
			}
		}
		// Fallback for decimal pairs: every slash becomes a comma, so "47.1/8.5" is read as
		// latitude 47.1, longitude 8.5 if both halves pass isDouble.
		if (!isCoordinates) {
			if (MainActivity.firstOccuranceChar(mAddressStr, "/") > 0)
				mAddressStr = mAddressStr.replace('/', ',');
			index = MainActivity.firstOccuranceChar(mAddressStr, ",");
			if (index > 0) {
				if (mActivity.isDouble(mAddressStr.substring(0, index))
						&& mActivity.isDouble(mAddressStr.substring(index + 1))) {
					latitude = Double.parseDouble(mAddressStr.substring(0,
							index));
					longitude = Double.parseDouble(mAddressStr
							.substring(index + 1));
					isCoordinates = true;
				}
			}
		}
	}

	/**
	 * This function form the place name based on serve response
	 */
	private List<Address> getAddress() {
		/** Reset all the string from start */
		FormattedAddressLine = "";
		Street = "";
		StreetNr = "";
		Address2 = "";
		City = "";
		State = "";
		Country = "";
		County = "";
		PIN = "";
		try {
			// Any status other than OK adds nothing, and the field list is returned as it was.
			if (jsonObj.getString("status").equalsIgnoreCase("OK")) {
				JSONArray results = jsonObj.getJSONArray("results");
				for (int k = 0; k < results.length(); k++) {
					Address addr = new Address(Locale.getDefault());
					JSONObject zero2 = results.getJSONObject(k);
					if (zero2 == null) {
						continue;
					}
					JSONArray mJsonArray = zero2.getJSONArray("address_components");
					for (int i = 0; i < mJsonArray.length(); i++) {
						JSONObject zero = mJsonArray.getJSONObject(i);
						String long_name = zero.getString("long_name");
						JSONArray mjsonArray = zero.getJSONArray("types");
						// Only the first entry of each component's types array decides which field
						// it fills.
						String Type = mjsonArray.getString(0);

						if (!TextUtils.isEmpty(long_name)
								|| !long_name.equals(null) || long_name.length() > 0
								|| !long_name.equals("")) {
							if (Type.equalsIgnoreCase("street_number")) {
								StreetNr = long_name;
							} else if (Type.equalsIgnoreCase("route")) {
								Street = long_name;
							} else if (Type.equalsIgnoreCase("sublocality")) {
								Address2 = long_name;
								addr.setSubLocality(long_name);
							} else if (Type.equalsIgnoreCase("locality")) {
								City = long_name;
								addr.setLocality(long_name);
							} else if (Type.equalsIgnoreCase("administrative_area_level_2")) {
								County = long_name;
								addr.setSubAdminArea(long_name);
							} else if (Type.equalsIgnoreCase("administrative_area_level_1")) {
								State = long_name;
								addr.setAdminArea(long_name);
							} else if (Type.equalsIgnoreCase("country")) {
								Country = long_name;
								addr.setCountryName(long_name);
							} else if (Type.equalsIgnoreCase("postal_code")) {
								PIN = long_name;
								addr.setPostalCode(long_name);
							}
						}
					} // end for loop
					// Positive coordinates set by the constructor for coordinate input override
					// every result's geometry location; a zero or negative latitude or longitude
					// switches to the location reported in the JSON.
					if (latitude > 0 && longitude > 0) {
						addr.setLatitude(latitude);
						addr.setLongitude(longitude);
					} else {
						addr.setLatitude(results.getJSONObject(k)
								.getJSONObject("geometry")
								.getJSONObject("location").getDouble("lat"));
						addr.setLongitude(results.getJSONObject(k)
								.getJSONObject("geometry")
								.getJSONObject("location").getDouble("lng"));
					}
					addr.setAddressLine(0, Street + " " + StreetNr);
					addr.setAddressLine(1, PIN + " " + City);
					addr.setAddressLine(2, Country);
					this.results.add(addr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This returns the field list, because the JSONArray named results is scoped to the try
		// block; after a parse error the list holds the entries added before the error.
		return (results);
	}

	/**
	 * Get's the lat,long value
	 */
	public void getGeoPoint() {
		// Reads the first result's location into latitude and longitude; jsonObj must already hold
		// a response, and on any exception the previous values stay.
		try {
			latitude = ((JSONArray) jsonObj.get("results")).getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location")
					.getDouble("lat");
			longitude = ((JSONArray) jsonObj.get("results")).getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location")
					.getDouble("lng");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// sb stays null if the request fails before reading. onPostExecute then reports that there
		// is no network connection. Free text is looked up here with the platform Geocoder (up to 3
		// matches), off the UI thread.
		try {
			if (!isCoordinates)
				results = new Geocoder(mContext).getFromLocationName(mAddressStr, 3);
			// Codiere la dirección a un código accesible para la URL
			String address = URLEncoder.encode(mAddressStr, "ISO-8859-1");
			URL = "https://maps.googleapis.com/maps/api/geocode/json";
			String inputAddress = "?address=";
			URL += inputAddress + address;
			URL += "&key=YOUR_GOOGLE_MAPS_API_KEY";
			connection = (HttpURLConnection) new URL(URL).openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			br = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			sb = new StringBuilder();
			String line = "";
			// The whole response body is collected line by line, each line followed by a newline,
			// for onPostExecute to parse.
			while ((line = br.readLine()) != null) {
				sb = sb.append(line + "\n");
			}
			br.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// If the Geocoder call throws, results keeps its initial empty list, so free text ends
			// with the not-found message; if only the download fails, the Geocoder matches are
			// still used.
			return null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {

			List<Address> listAddresses = null;
			// For free text, the Geocoder matches from doInBackground are used and the downloaded
			// JSON is ignored.
			if (!isCoordinates) {
				listAddresses = results;
			} else if (sb == null) {
				Toast.makeText(mContext,
						mActivity.getString(R.string.net_is_off),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				jsonObj = new JSONObject(sb.toString());
				listAddresses = getAddress();
			}
			// A null or empty list shows the not-found message and leaves the map untouched.
			if (listAddresses != null && listAddresses.size() != 0) {
				if (listAddresses.size() > 0) {
					// Only the first match is used, even when the Geocoder returned up to three.
					Address address = listAddresses.get(0);
					latLng = new LatLng(address.getLatitude(),
							address.getLongitude());
					mActivity.neighbors = new EvaluateNeighbor(mActivity,
							mContext, latLng.latitude, latLng.longitude);
					mActivity.Position.setLatitude(MainActivity.MU.round(
							latLng.latitude, 5));
					mActivity.Position.setLongitude(MainActivity.MU.round(
							latLng.longitude, 5));
					mActivity.sendButton.setClickable(true);
					mActivity.sendButton.clearAnimation();

					Integer[] pos = mActivity.getCH1903Coordinates(latLng);
					// The button label uses ch1903Position when the CH1903 flag is on and both
					// grid values from getCH1903Coordinates are nonzero. Otherwise it shows
					// Position, in DMS form if WGS84DMS is set, and ch1903Position is zeroed.
					if (MainActivity.CH1903 && pos[0] != 0 && pos[1] != 0)
						mActivity.CSB.setText(mActivity.sendButton, MainActivity.MU.getLocalizedCoordinateString(mContext, mActivity.ch1903Position));
					else if (MainActivity.WGS84DMS) {
						mActivity.ch1903Position.setLatitude(0L);
						mActivity.ch1903Position.setLongitude(0L);
						mActivity.CSB.setText(mActivity.sendButton, MainActivity.MU.getLocalizedCoordinateDMSString(mContext, mActivity.Position));
					} else {
						mActivity.ch1903Position.setLatitude(0L);
						mActivity.ch1903Position.setLongitude(0L);
						mActivity.CSB.setText(mActivity.sendButton, MainActivity.MU.getLocalizedCoordinateString(mContext, mActivity.Position));
					}
					mActivity.sendButton.setLongClickable(true);

					// Marker for the found position
					MarkerOptions options = new MarkerOptions();
					options.icon(BitmapDescriptorFactory
							.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
					options.position(latLng);
					String addressText = "";
					// Grid values appear in the snippet only when they lie strictly inside
					// MainActivity's north and east bounds; otherwise the out-of-bound text is
					// used.
					if (pos[0] > MainActivity.CH1903minNorth
							&& pos[0] < MainActivity.CH1903maxNorth
							&& pos[1] > MainActivity.CH1903minEast
							&& pos[1] < MainActivity.CH1903maxEast)
						addressText = "CH1903: N " + pos[0] + " / E " + pos[1];
					else
						addressText = mActivity
								.getString(R.string.out_of_bound_CH1903);
					String info = "WGS84: N "
							+ MainActivity.MU.round(latLng.latitude, 6) + " / E "
							+ MainActivity.MU.round(latLng.longitude, 6);
					options.title(info).snippet(addressText);

					// Clearing the map removes earlier markers and lines, so the polyline is added
					// again, and only this result's marker remains after the camera moves and
					// zooms to 12.
					mActivity.mMap.clear();
					mActivity.getMap().addPolyline(
							MainActivity.MU.AddPolylines(
									mActivity.CV.getSolvorioPolylinesLat(),
									mActivity.CV.getSolvorioPolylinesLon()));
					mActivity.mMap.moveCamera(CameraUpdateFactory
							.newLatLng(latLng));
					mActivity.mMap.animateCamera(CameraUpdateFactory
							.zoomTo(12.0f));
					mActivity.mMap.addMarker(options);
					MainActivity.TBM.setToolBar(
							mActivity.isGPS_ON(mContext),
							mActivity.isDataLoaded(),
							mActivity.isRegionFileExisting(mContext),
							mActivity.isValueInPositionField(mContext), false);

					// Hides the progress indicator and stops the address field's animation once
					// the result is shown.
					MainActivity.mActivityIndicator.setVisibility(View.GONE);
					MainActivity.mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
					MainActivity.mAddress.clearAnimation();
					// Elevation is requested for the found point in a separate task;
					// getAddressTask is then created anew and run on Position.
					String url = "https://maps.googleapis.com/maps/api/elevation/xml?locations="
							+ String.valueOf(latLng.latitude)
							+ ","
							+ String.valueOf(latLng.longitude)
							+ "&key=YOUR_GOOGLE_MAPS_API_KEY";
					mActivity.getElevationFromGoogleMaps(mContext).execute(url);

					mActivity.getAddressTask = mActivity.getAddressTask(mContext);
					mActivity.getAddressTask.execute(mActivity.Position);
				}
			} else {
				Toast.makeText(mContext,
						mActivity.getString(R.string.loc_not_found),
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			// An exception during the update is only printed and skips the remaining steps; the
			// early returns above skip super.onPostExecute.
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}
}
