package com.solvorio.jagdaufsicht;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements ActionBar.TabListener,
        SlidingTabLayout.TabColorizer, Eula.OnEulaAgreedTo {

	public static MyUtils MU;
	public Context mContext = this;
	public MainActivity mActivity = this;
	public ColorStringBinder CSB = null;
	
	public GoogleMap mMap;
    public Button sendButton;
    public TextView tvDistance; // displays the measured distance
    public static TextView mReviername, mReviernummer, mJaName, mStv1Name, mStv2Name, 
    		mNBR1Reviername, mNBR1Reviernummer, mNBR1JaName, mNBR1StvName,
    		mNBR2Reviername, mNBR2Reviernummer, mNBR2JaName, mNBR2StvName;
    public static ImageButton  JAImageButton1,   JAImageButton2,   JAImageButton3, 
    						   STV1ImageButton01, STV1ImageButton02, STV1ImageButton03, 
    						   STV2ImageButton01, STV2ImageButton02, STV2ImageButton03;
    public static ImageButton   NBR1JAImageButton1,   NBR1JAImageButton2,   NBR1JAImageButton3, 
    							NBR1STVImageButton01, NBR1STVImageButton02, NBR1STVImageButton03;
    public static ImageButton   NBR2JAImageButton1,   NBR2JAImageButton2,   NBR2JAImageButton3, 
    							NBR2STVImageButton01, NBR2STVImageButton02, NBR2STVImageButton03;
    public static ToolBarManager TBM;
    
    public CoordinatesValidation CV = null;
    
    /**
     * Accepted CH1903 range used for the marker snippet; north is c[0], east is c[1].
     */
    static int CH1903minNorth = 75290; 
    static int CH1903maxNorth = 295940;
    static int CH1903minEast  = 485420;
    static int CH1903maxEast  = 833870;
    
    /**
     * Selects the coordinate format on the send button; with both flags false, decimal WGS84 is
     * shown.
     */
    public static boolean CH1903;
    public static boolean WGS84DMS;
    
    public Location newLocation = new Location("provider");
    
    public AsyncTask<Location, Void, String> getAddressTask = null;

    /**
     * These Location objects start at 0/0; the distance mode treats that value as "not set".
     */
    public Location Position = new Location("provider");
    public Location Pos1 = new Location("provider");
    public Location Pos2 = new Location("provider");
    public Location ch1903Position = new Location("provider");

    public Polyline line = null;

    public void installTouchListener() {
		if (mMap != null) {
			mActivity.mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latlng) {
					
					// Replaces the reference for the new point. Tasks of the earlier instance are
					// cancelled only through clearNeighbors.
					neighbors = new EvaluateNeighbor(mActivity, mContext, latlng.latitude, latlng.longitude);
					
					// Position keeps 8 decimals; the marker title below shows 6.
					Position.setLatitude(MU.round(latlng.latitude, 8));
					Position.setLongitude(MU.round(latlng.longitude, 8));
					// A new point starts without elevation; the request below looks it up for
					// these coordinates.
					Position.setAltitude(0);
					
                    // Variables used for getting the elevation using Google Maps Elevation API
                    String 		url_part1, 	url_part2, 	url_part3, url;
                    GetElevationFromGoogleMaps getElevationFromGoogleMaps;

                    // Call to GetElevationFromGoogleMaps object which starts its task to get the elevation
                    url_part1 = "https://maps.googleapis.com/maps/api/elevation/xml?locations=";
                    url_part2 = String.valueOf(Position.getLatitude());
                    url_part3 = String.valueOf(Position.getLongitude());
		            url = url_part1 + url_part2 + "," + url_part3 + "&key=YOUR_API_KEY";
                    getElevationFromGoogleMaps = new GetElevationFromGoogleMaps();
                    getElevationFromGoogleMaps.execute(url);
                    
                    // The send button becomes usable only once a point has been picked;
                    // clearAnimation stops any animation still running on it.
                    sendButton.setClickable(true);
					sendButton.clearAnimation();

                    Integer[] c = new Integer[2];
					CoordinateConversion cc = new CoordinateConversion();

					c = getCH1903Coordinates(latlng);

					// CH1903 display wins over WGS84DMS when both flags are set. It is used only
					// when neither converted value is 0. In the other branches ch1903Position is
					// zeroed, so it never keeps the previous click's CH1903 value.
					if (CH1903 && !(c[0].equals(0)) && !(c[1].equals(0)))
						CSB.setText(sendButton, MU.getLocalizedCoordinateString(mContext, ch1903Position));
					else if (WGS84DMS) {
								mActivity.ch1903Position.setLatitude(0);
								mActivity.ch1903Position.setLongitude(0);
						CSB.setText(sendButton, MU.getLocalizedCoordinateDMSString(mContext, Position));
						 }
						 else {
							    mActivity.ch1903Position.setLatitude(0);
			  					mActivity.ch1903Position.setLongitude(0);
							CSB.setText(sendButton, MU.getLocalizedCoordinateString(mContext, Position));
						 }
					
					sendButton.setLongClickable(true);
					
					MarkerOptions options = new MarkerOptions();

					options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
					options.position(latlng);
					
					String snippet;
					
					// Bounds are exclusive. A value exactly on a limit, or the 0/0 result, gets
					// the out-of-bound text instead of CH1903 figures.
					if (c[0] > CH1903minNorth && c[0] < CH1903maxNorth && c[1] > CH1903minEast && c[1] < CH1903maxEast)
						snippet = "CH1903: N " + c[0] + " / E " + c[1];
					else 
						snippet = getString(R.string.out_of_bound_CH1903);
					
					options.title("WGS84: N " + MU.round(latlng.latitude, 6) + " / E " + 
							MU.round(latlng.longitude, 6)).snippet(snippet);

                    // clear() removes every marker and polyline, including the ones from the
                    // distance mode. The region outline must therefore be re-added after it, and
                    // the new marker added last.
                    mActivity.mMap.clear();

                    mMap.addPolyline(MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon()));

					mActivity.mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
					// showInfoWindow opens the title and snippet at once, without a second tap.
					mActivity.mMap.addMarker(options).showInfoWindow();

					// Refreshes the toolbar after Position has changed, since the position-field
					// state may have changed with it.
					if (TBM != null)
						TBM.setToolBar(isGPS_ON(mContext), isDataLoaded(), isRegionFileExisting(mContext), isValueInPositionField(mContext), false);
					
					// Get address data directly just after click at point at the map
					getAddressTask = new GetAddressTask(mActivity).execute(Position);
					
				}
			});
		}

     }
    
    public Marker m1 = null;
    public Marker m2 = null;

	public void installDistanceListener() {

		if (!isGPS_ON(mContext)) 
			Toast.makeText(mActivity, R.string.tip_for_pointA, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(mActivity, R.string.tip_for_pointB, Toast.LENGTH_SHORT).show();

		if (mMap != null) {
			mActivity.mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latlng) {
                    // Point A is taken from a click only while GPS is off and Pos1 is still 0/0,
                    // its initial value. After that, every further click moves point B and A stays
                    // fixed. With GPS on, A is reloaded from newLocation on each click instead.
                    if (!isGPS_ON(mContext) && Pos1.getLatitude() == 0 && Pos1.getLongitude()== 0) {

                        // Source
                        Pos1.setLatitude(latlng.latitude);
                        Pos1.setLongitude(latlng.longitude);
                        Pos1.setAltitude(0);

                        // Object of GetElevationFromGoogleMaps class which starts its task of getting elevation
                        String download_url_part1 = "https://maps.googleapis.com/maps/api/elevation/xml?locations=";
                        String download_url_part2 = String.valueOf(Pos1.getLatitude());
                        String download_url_part3 = String.valueOf(Pos1.getLongitude());
                        String download_url = download_url_part1 + download_url_part2 + "," + download_url_part3 + "&key=YOUR_API_KEY";
                        GetElevationFromGoogleMaps getElevationFromGoogleMaps = new GetElevationFromGoogleMaps();
                        getElevationFromGoogleMaps.execute(download_url);

                        MarkerOptions options1 = new MarkerOptions();
                        options1.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                        options1.position(latlng);

                        options1.title("A: " + MU.round(latlng.latitude, 6) + " / " +
                                MU.round(latlng.longitude, 6));
                        m1 = mMap.addMarker(options1);

                        Toast.makeText(mActivity, R.string.tip_for_pointB, Toast.LENGTH_SHORT).show();
                    } 
                    else {
    					// Only the previous B marker and line are removed before redrawing. Marker
    					// A (m1) stays on the map until the map is cleared.
    					if (m2 != null)
    						m2.remove();
    					
    				    if (line != null)
    					   line.remove();
    					
                        if (isGPS_ON(mContext) && newLocation != null) {
                            // Source
                            Pos1.setLatitude(newLocation.getLatitude());
                            Pos1.setLongitude(newLocation.getLongitude());
                            Pos1.setAltitude(0);

                            // Object of GetElevationFromGoogleMaps class which starts its task of getting elevation
                            String download_url_part1 = "https://maps.googleapis.com/maps/api/elevation/xml?locations=";
                            String download_url_part2 = String.valueOf(Pos1.getLatitude());
                            String download_url_part3 = String.valueOf(Pos1.getLongitude());
                            String download_url = download_url_part1 + download_url_part2 + "," + download_url_part3 + "&key=YOUR_API_KEY";
                            GetElevationFromGoogleMaps getElevationFromGoogleMaps = new GetElevationFromGoogleMaps();
                            getElevationFromGoogleMaps.execute(download_url);
                        }

                        // Destination
                        Pos2.setLatitude(latlng.latitude);
                        Pos2.setLongitude(latlng.longitude);
                        Pos2.setAltitude(0);

                        // Object of GetElevationFromGoogleMaps class which starts its task of getting elevation
                        String download_url_part1 = "https://maps.googleapis.com/maps/api/elevation/xml?locations=";
                        String download_url_part2 = String.valueOf(Pos2.getLatitude());
                        String download_url_part3 = String.valueOf(Pos2.getLongitude());
                        String download_url = download_url_part1 + download_url_part2 + "," + download_url_part3 + "&key=YOUR_API_KEY";
                        GetElevationFromGoogleMaps getElevationFromGoogleMaps = new GetElevationFromGoogleMaps();
                        getElevationFromGoogleMaps.execute(download_url);
                        
    					MarkerOptions options2 = new MarkerOptions();
    					options2.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
    					options2.position(latlng);

    					options2.title("B: " + MU.round(latlng.latitude, 6) + " / " +
    							MU.round(latlng.longitude, 6));
    					m2 = mMap.addMarker(options2);
    					
                        HaversineAlgorithm Haversine = new HaversineAlgorithm(); 
                            // Distance is computed only when all four coordinates are strictly
                            // positive. A point A left at 0/0, meaning unset, therefore never
                            // produces a line, and neither does any point west of Greenwich or
                            // south of the equator.
                            if (Pos1.getLatitude() > 0 && Pos1.getLongitude() > 0 && Pos2.getLatitude() > 0 && Pos2.getLongitude() > 0) {

                                double DistanceM = Haversine.DistanceInM(Pos1.getLatitude(), Pos1.getLongitude(), Pos2.getLatitude(), Pos2.getLongitude());

                                DistanceM = MU.round(DistanceM, 0);

                                line = mMap.addPolyline(new PolylineOptions().add(
                                        new LatLng(Pos1.getLatitude(), Pos1.getLongitude()),
                                        new LatLng(Pos2.getLatitude(), Pos2.getLongitude()))

                                        .width(5).color(Color.RED));

                                tvDistance.setVisibility(View.VISIBLE);
                                // The (int) cast drops any fraction left after rounding before "m"
                                // is appended.
                                tvDistance.setText(String.valueOf((int) DistanceM) + "m");
                                tvDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                                tvDistance.setGravity(Gravity.CENTER);
                                tvDistance.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

                                // Centers the camera on the midpoint of the two points but keeps
                                // the current zoom.
                                LatLng MidPoint = Haversine.MidPoint(Pos1.getLatitude(), Pos1.getLongitude(), Pos2.getLatitude(), Pos2.getLongitude());
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(MidPoint));
                            }
					}
				}
			});
		}

	 }
	
	/**
	 * Relies on the static views having been assigned before the call. Puts the main region back
	 * to its empty state: all contact buttons disabled with grey icons, and every name shown in
	 * red as unknown.
	 */
	public void clearMain() {
		JAImageButton1.setEnabled(false);
		JAImageButton2.setEnabled(false);
		JAImageButton3.setEnabled(false);
		
		JAImageButton1.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
		JAImageButton2.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
		JAImageButton3.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));

		STV1ImageButton01.setEnabled(false);
		STV1ImageButton02.setEnabled(false);
		STV1ImageButton03.setEnabled(false);

		STV1ImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
		STV1ImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
		STV1ImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));

		STV2ImageButton01.setEnabled(false);
		STV2ImageButton02.setEnabled(false);
		STV2ImageButton03.setEnabled(false);

		STV2ImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
		STV2ImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
		STV2ImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));
		
		mReviername .setTextColor(Color.RED);  
		mReviernummer.setTextColor(Color.RED);  
		mJaName     .setTextColor(Color.RED);    
		mStv1Name   .setTextColor(Color.RED);
		mStv2Name   .setTextColor(Color.RED);
		
		mReviername .setText(R.string.unknown);
		mReviernummer.setText(R.string.unknown);
		mJaName     .setText(R.string.unknown);  
		mStv1Name   .setText(R.string.unknown);  
		mStv2Name   .setText(R.string.unknown);
	} 
	
	/**
	 * Same reset as clearMain for the first neighbor region, which has a single STV row.
	 */
	public void clearNBR1() {
		NBR1JAImageButton1.setEnabled(false);
		NBR1JAImageButton2.setEnabled(false);
		NBR1JAImageButton3.setEnabled(false);
		
		NBR1JAImageButton1.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
		NBR1JAImageButton2.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
		NBR1JAImageButton3.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));

		NBR1STVImageButton01.setEnabled(false);
		NBR1STVImageButton02.setEnabled(false);
		NBR1STVImageButton03.setEnabled(false);

		NBR1STVImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
		NBR1STVImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
		NBR1STVImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));

		mNBR1Reviername .setTextColor(Color.RED);  
		mNBR1Reviernummer.setTextColor(Color.RED);  
		mNBR1JaName     .setTextColor(Color.RED);    
		mNBR1StvName   .setTextColor (Color.RED);
		
		mNBR1Reviername .setText(R.string.unknown);
		mNBR1Reviernummer.setText(R.string.unknown);
		mNBR1JaName     .setText(R.string.unknown);  
		mNBR1StvName   .setText(R.string.unknown);
	} 

	/**
	 * Same reset as clearNBR1 for the second neighbor region.
	 */
	public void clearNBR2() {
		NBR2JAImageButton1.setEnabled(false);
		NBR2JAImageButton2.setEnabled(false);
		NBR2JAImageButton3.setEnabled(false);
		
		NBR2JAImageButton1.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
		NBR2JAImageButton2.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
		NBR2JAImageButton3.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));

		NBR2STVImageButton01.setEnabled(false);
		NBR2STVImageButton02.setEnabled(false);
		NBR2STVImageButton03.setEnabled(false);

		NBR2STVImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
		NBR2STVImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
		NBR2STVImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));

		mNBR2Reviername .setTextColor(Color.RED);  
		mNBR2Reviernummer.setTextColor(Color.RED);  
		mNBR2JaName     .setTextColor(Color.RED);    
		mNBR2StvName   .setTextColor(Color.RED);
		
		mNBR2Reviername .setText(R.string.unknown);
		mNBR2Reviernummer.setText(R.string.unknown);
		mNBR2JaName     .setText(R.string.unknown);  
		mNBR2StvName   .setText(R.string.unknown);
	} 

	public EvaluateNeighbor neighbors = null;

    /**
     * cancel(true) may interrupt tasks already running. Fields are nulled so later null checks see
     * no pending work. Does nothing when no evaluation exists.
     */
    void clearNeighbors() {
    	if (neighbors != null) {
    		if (neighbors.getBaseRegionIndex != null)
    			neighbors.getBaseRegionIndex.cancel(true);
        	neighbors.getBaseRegionIndex = null;

        	if (neighbors.getNBRTask != null)
        		neighbors.getNBRTask.cancel(true);
        	neighbors.getNBRTask = null;

        	if (neighbors.neighborPairList != null) {
        			neighbors.neighborPairList = null;
        		}
        	neighbors = null;					
    	}
    }

	/**
	 * Returns the index of the first match, or -1. When substring is longer than value the loop
	 * never runs and -1 is returned.
	 */
	public static int firstOccuranceChar(String value, String substring){
		final int N = value.length();
		final int n = substring.length();

		for (int i = 0; i <= N - n; i++) {
			if (value.substring(i, i+n).equals(substring))
				return i;
		}
		return -1; // not found 
	}

	/**
	 * region must contain a comma; otherwise slicePosition is -1 and substring(0, -1) throws
	 * StringIndexOutOfBoundsException. Only the first comma splits, so "a,b,c" gives key "a" and
	 * value "b,c". The map always holds exactly one entry.
	 */
	public static Map<String, String> getDataPair(String region) {

        String key, value;
        Map<String, String> dataPair = new HashMap<String, String>();
        int slicePosition = firstOccuranceChar(region, ",");
    	key = region.substring(0, slicePosition);
		value = region.substring(slicePosition + 1);
        dataPair.put(key, value);

        return dataPair;
    }

    /**
     * Double.parseDouble also accepts surrounding whitespace, exponents and "NaN". A null argument
     * throws NullPointerException, which is not caught here.
     */
    boolean isDouble(String posCoord) {
    	
    	try { Double.parseDouble(posCoord); return true; 
        } catch(NumberFormatException e) { return false;}
    	
    }

    /**
     * A null argument makes Integer.parseInt throw NumberFormatException, so null yields false.
     * Values beyond int range also yield false.
     */
    boolean isInteger(String posCoord) {
	
	    try { Integer.parseInt(posCoord); return true; 
	    } catch(NumberFormatException e) {return false;}
	
    }
    
    public void getOpenFacebookIntent(View view) { 

    	String FACEBOOK_URL = "https://www.facebook.com/Example-Page-100000000000000"; 

    	String urlToUse;
    	
    	PackageManager packageManager = getPackageManager();
    	
		try {

    	    // NameNotFoundException from either lookup means the Facebook app is absent, and the
    	    // page opens in the browser.
    	    int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
    	    boolean enabled = packageManager.getApplicationInfo("com.facebook.katana", 0).enabled;

		    if (enabled)
                urlToUse = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
		    else
		    	urlToUse = FACEBOOK_URL;
		} catch (PackageManager.NameNotFoundException e) { 
	    	urlToUse = FACEBOOK_URL; 
        } 
		Uri uri = Uri.parse(urlToUse); 

        // Throws ActivityNotFoundException if no installed app handles the URI.
        startActivity(new Intent(Intent.ACTION_VIEW, uri)); 

    }

}
