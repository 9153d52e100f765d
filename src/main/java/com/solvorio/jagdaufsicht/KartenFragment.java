/*
 * Builds the map screen: it inflates the map layout, hands its views to the hosting MainActivity
 * through that activity's public and static fields, and wires checkbox handlers that switch
 * between display modes. These modes are the all-regions overlay, tap-for-position, distance
 * measurement, satellite imagery, compass and address search. The GoogleMap is assigned to
 * mActivity.mMap only in the onMapReady callback, and the handlers draw through that field. Map
 * lifecycle calls are forwarded to the MapView, while the bearing provider is started and stopped
 * by the compass checkbox and by onPause/onResume. Heading updates come back through
 * onBearingChanged, which rotates the pointer image.
 */
package com.solvorio.jagdaufsicht;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Map tab fragment that also listens for bearing changes, so it can turn its own compass pointer
 * instead of using the map's built-in compass.
 */
public class KartenFragment extends Fragment implements BearingToNorthProvider.ChangeEventListener  {
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Replaced by the real host in onCreateView; every handler reads and writes shared UI state
	 * through this reference.
	 */
	public MainActivity mActivity = new MainActivity();
	/**
	 * Static, so one context is shared by every instance of this fragment; it is set by both
	 * newInstance and onAttach.
	 */
	static Context mContext;
	
    MyUtils mu = null;
    CoordinatesValidation CV = null;
    
    private SensorManager mSensorManager;
    private BearingToNorthProvider mBearingProvider;
    private ImageView mPointer;
    private TextView tvHeading;
    /**
     * Angle in degrees that the pointer was left at by the last rotation; it is the negative of
     * the last bearing and becomes the start of the next animation.
     */
    private float mCurrentDegree = 0f;
    
   
	/**
	 * Name of the private preferences file that remembers whether satellite imagery was on; the
	 * key inside it is PREFERENCE_HYBRID_SETTING.
	 */
	private static final String PREFERENCE_HYBRID_SWITCH = "hybrid";
	private static final String PREFERENCE_HYBRID_SETTING = "hybrid.setting";
	private static String hybridKey = null;

    MarkerOptions markerOptions;
	LatLng latLng;

	/**
	 * Holds the most recent all-regions task; each check of the all-regions box replaces it with a
	 * new one.
	 */
	public AsyncTask<Void, Void, Integer> getAllRegions = null;

    /**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static KartenFragment newInstance(Context context, int sectionNumber) {
		// Only the section number goes into the arguments bundle; the context goes into the static
		// field instead.
		KartenFragment fragment = new KartenFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		mContext = context;
		return fragment;
	}

	public KartenFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The cast requires the host to be a MainActivity; any other host throws
		// ClassCastException here.
		mActivity = (MainActivity) getActivity();
		mu = new MyUtils(mActivity);
		CV = new CoordinatesValidation(mActivity, mContext);
		// Kept final so that both the hybrid handler and onMapReady read and write the same
		// preferences object.
		final SharedPreferences preferences = mActivity.getSharedPreferences(PREFERENCE_HYBRID_SWITCH, Context.MODE_PRIVATE);
		hybridKey = PREFERENCE_HYBRID_SETTING;
		
		View rootView = inflater.inflate(R.layout.karte, container, false);
		mActivity.mapView = (MapView) rootView.findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before getMapAsync is called and
		// before the later lifecycle calls are forwarded to it.
		mActivity.mapView.onCreate(savedInstanceState);

		mActivity.checkBoxAlleReviere = (CheckBox) rootView.findViewById(R.id.alleReviere);
		mActivity.checkBoxScreenPosition = (CheckBox) rootView.findViewById(R.id.bildschirmTouch);
		mActivity.checkBoxHybrid = (CheckBox) rootView.findViewById(R.id.hybrid);
		mActivity.checkBoxCompass = (CheckBox) rootView.findViewById(R.id.compass);
		mActivity.checkBoxEnter = (CheckBox) rootView.findViewById(R.id.activateEnter);
		mActivity.checkBoxDistance = (CheckBox) rootView.findViewById(R.id.distance_cb);
		mActivity.mFindLocationContainer = rootView.findViewById(R.id.findLocation);
		mActivity.mButtonFind = (Button) rootView.findViewById(R.id.btn_find);
		mActivity.metLocation = (EditText) rootView.findViewById(R.id.et_location);
    	// Static field, so the progress indicator is shared with MainActivity and with the
    	// GetAllRegions task.
    	MainActivity.mTouchIndicator = (ProgressBar) rootView.findViewById(R.id.progressBarTouch);
		mActivity.checkBoxDistance.setVisibility(View.VISIBLE);

		// With GPS on, the modes for manually picking a region or position are hidden; without GPS
		// they are offered instead.
		if(mActivity.isGPS_ON(mContext)) {
			mActivity.checkBoxAlleReviere.setVisibility(View.INVISIBLE);
			mActivity.checkBoxScreenPosition.setVisibility(View.INVISIBLE);
			mActivity.checkBoxEnter.setVisibility(View.INVISIBLE);
		}
		else {
			mActivity.checkBoxAlleReviere.setVisibility(View.VISIBLE);
			mActivity.checkBoxScreenPosition.setVisibility(View.VISIBLE);
			mActivity.checkBoxEnter.setVisibility(View.VISIBLE);
		}

		// position on top of map
		mActivity.mLatLngMap = (TextView) rootView.findViewById(R.id.lat_lng_map);
		mActivity.mLatLngMap.setTextColor(getResources().getColor(R.color.holo_orange_dark));

		// Alpha runs from 0 to 1 over 500 ms and reverses forever, so the text blinks until
		// onMyLocationChange clears the animation when a fix arrives.
		final Animation animMsgLatLng = new AlphaAnimation(0.0f, 1.0f);
		animMsgLatLng.setDuration(500);
		animMsgLatLng.setStartOffset(20);
		animMsgLatLng.setRepeatMode(Animation.REVERSE);
		animMsgLatLng.setRepeatCount(Animation.INFINITE);
		mActivity.mLatLngMap.startAnimation(animMsgLatLng);
		
		mActivity.mAccuracyMap = (TextView) rootView.findViewById(R.id.accuracy_map);
		mActivity.mAccuracyMap.setTextColor(getResources().getColor(R.color.holo_orange_dark));

		final Animation animMsgAccuracy = new AlphaAnimation(0.0f, 1.0f);
		animMsgAccuracy.setDuration(500);
		animMsgAccuracy.setStartOffset(20);
		animMsgAccuracy.setRepeatMode(Animation.REVERSE);
		animMsgAccuracy.setRepeatCount(Animation.INFINITE);
		mActivity.mAccuracyMap.startAnimation(animMsgAccuracy);

		// Used only to check that a magnetic-field sensor and an accelerometer both exist before
		// the compass is shown.
		mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
	    mPointer = rootView.findViewById(R.id.pointer);
	    tvHeading = rootView.findViewById(R.id.tvHeading);
	    mActivity.tvDistance = rootView.findViewById(R.id.distance_tw);
		mActivity.tvElevation = rootView.findViewById(R.id.delevation);
	    // All compass and distance overlays start hidden; their checkbox handlers reveal them.
	    mPointer.setVisibility(View.INVISIBLE);
	    tvHeading.setVisibility(View.INVISIBLE);
	    mActivity.tvDistance.setVisibility(View.INVISIBLE);
	    mActivity.tvElevation.setVisibility(View.INVISIBLE);

		// Results reach onBearingChanged, but no sensor work happens until start() is called from
		// the compass handler or onResume.
		mBearingProvider = new BearingToNorthProvider(mContext);
		mBearingProvider.setChangeEventListener(this);
		
		mActivity.deltaElevationAtoB = (ImageView) rootView.findViewById(R.id.imageView2);
		// Fixes the elevation arrow at 200 by 200 pixels whatever the layout declares.
		mActivity.deltaElevationAtoB.getLayoutParams().width = 200;
		mActivity.deltaElevationAtoB.getLayoutParams().height = 200;
		mActivity.deltaElevationAtoB.setVisibility(View.INVISIBLE);

		/*
		 * Listener alle Reviere
		 */
		View.OnClickListener alleRevierelistener = new View.OnClickListener() {
			public void onClick(View view) {			
				// When the box is checked and data is loaded, the overlay is drawn by
				// GetAllRegions on the thread pool; otherwise the box is unchecked again so it
				// matches what is drawn. Unchecking returns to the active region and recentres on
				// it.
				if(mActivity.checkBoxAlleReviere.isChecked()){
					mActivity.hideSoftKeyBoard();
					if (mActivity.isDataLoaded() == true) {
						getAllRegions = new GetAllRegions(mContext);
						getAllRegions.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						Toast.makeText(mContext,
								getString(R.string.net_is_off),
								Toast.LENGTH_SHORT).show();
						mActivity.checkBoxAlleReviere.setChecked(false);
					}
				}
				else {
					BackFromAll(true);				
				}
			}
		};
		mActivity.checkBoxAlleReviere.setOnClickListener(alleRevierelistener);
		/*
		 * Listener Bildschirmposition anzeigen
		 */
		View.OnClickListener onTouchlistener = new View.OnClickListener() {
			public void onClick(View view) {
				if(mActivity.checkBoxScreenPosition.isChecked()) {
					mActivity.hideSoftKeyBoard();
					// The map is cleared and only the base polyline is redrawn before the touch
					// listener is installed, so earlier markers do not mix with tapped positions.
					mActivity.mMap.clear();
					mActivity.mMap.addPolyline(MainActivity.MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon()));
					if (mActivity.isDataLoaded() == true) {
						Toast.makeText(mContext, getString(R.string.tip_position), Toast.LENGTH_SHORT).show();
						mActivity.installTouchListener();
					}
					else {
						Toast.makeText(mContext, getString(R.string.net_is_off), Toast.LENGTH_SHORT).show();
						mActivity.checkBoxScreenPosition.setChecked(false);	
					}
				}
				else {
					// Removing the map click listener is what stops taps from reporting positions
					// once the mode is off.
					mActivity.GoOffline(true);
					MainActivity.mTouchIndicator.setVisibility(View.GONE);
					mActivity.mMap.setOnMapClickListener(null);
				}
			}
		};
		mActivity.checkBoxScreenPosition.setOnClickListener(onTouchlistener);
		
		/*
		 * Listener Distanz Messung
		 */
		View.OnClickListener distanceClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				if(mActivity.checkBoxDistance.isChecked()) {
					// In GPS mode a fresh location is requested first; then the map is cleared and
					// both endpoints are reset to latitude, longitude and altitude zero, so each
					// measurement starts over.
					if(MainActivity.isGPS)
						mActivity.getLocation();
					mActivity.mMap.clear();
					mActivity.installDistanceListener();
					mActivity.Pos1.setLatitude(0.0);
					mActivity.Pos1.setLongitude(0.0);
					mActivity.Pos1.setAltitude(0.0);
					mActivity.Pos2.setLatitude(0.0);
					mActivity.Pos2.setLongitude(0.0);
					mActivity.Pos2.setAltitude(0.0);
					// The text colour follows the map type: white on the darker hybrid imagery,
					// black on the normal map.
					if (mActivity.mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
						mActivity.tvDistance.setTextColor(Color.WHITE);
						mActivity.tvElevation.setTextColor(Color.WHITE);
					}
					else {
						mActivity.tvDistance.setTextColor(Color.BLACK);
						mActivity.tvElevation.setTextColor(Color.BLACK);
					}
				}
				else {
					mActivity.Pos1.setLatitude(0.0);
					mActivity.Pos1.setLongitude(0.0);
					mActivity.Pos1.setAltitude(0.0);
					mActivity.Pos2.setLatitude(0.0);
					mActivity.Pos2.setLongitude(0.0);
					mActivity.Pos2.setAltitude(0.0);
					mActivity.mMap.clear();
					MainActivity.mTouchIndicator.setVisibility(View.GONE);
					mActivity.mMap.setOnMapClickListener(null);
					mActivity.tvDistance.setVisibility(View.INVISIBLE);
					mActivity.tvElevation.setVisibility(View.INVISIBLE);
					mActivity.deltaElevationAtoB.setVisibility(View.INVISIBLE);
					// Turning the mode off resets the endpoints and hides the overlays. With GPS
					// and network the UI is refreshed; otherwise the region borders are redrawn
					// without moving the camera.
					if (MainActivity.isGPS && GpsUtils.isNETWORKAvailable(mContext)) {
						mActivity.refreshUI();
					} else {
						BackFromAll(false);
					}
				}
			}
		};
		mActivity.checkBoxDistance.setOnClickListener(distanceClickListener);
		
		
		
		/*
		 * Listener Satellitenbild ein-/ausschalten
		 */
		View.OnClickListener hybridlistener = new View.OnClickListener() {
			public void onClick(View view) {
				// Four elevation drawables are chosen by map type and by the sign of
				// deltaElevation; a delta of zero keeps the current image. For example, a delta of
				// -12 on hybrid selects delevationakbw, and +12 on the normal map selects
				// delevationagbs.
				if(mActivity.checkBoxHybrid.isChecked() ){
					mActivity.mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					tvHeading.setTextColor(Color.WHITE);
					mActivity.tvDistance.setTextColor(Color.WHITE);
					mActivity.tvElevation.setTextColor(Color.WHITE);
					if (!(mActivity.deltaElevation.intValue() == 0)) {
						if (mActivity.deltaElevation.intValue() < 0) {
							mActivity.deltaElevationAtoB.setImageDrawable(getResources().getDrawable(R.drawable.delevationakbw));
						}
						else {
							mActivity.deltaElevationAtoB.setImageDrawable(getResources().getDrawable(R.drawable.delevationagbw));

						}
					}
					// commit writes synchronously, so the choice is already stored when onMapReady
					// reads it on the next creation of the view.
					preferences.edit().putBoolean(hybridKey, true).commit();
				}
				else {
					mActivity.mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					tvHeading.setTextColor(Color.BLACK);
					mActivity.tvDistance.setTextColor(Color.BLACK);
					mActivity.tvElevation.setTextColor(Color.BLACK);
					if (!(mActivity.deltaElevation.intValue() == 0)) {
						if (mActivity.deltaElevation.intValue() < 0) {
							mActivity.deltaElevationAtoB.setImageDrawable(getResources().getDrawable(R.drawable.delevationakbs));
						}
						else {
							mActivity.deltaElevationAtoB.setImageDrawable(getResources().getDrawable(R.drawable.delevationagbs));
						}
					}
					preferences.edit().putBoolean(hybridKey, false).commit();

				}
				
			}
		};

		mActivity.checkBoxHybrid.setOnClickListener(hybridlistener);

		/*
		 * Listener Kompass
		 */
		View.OnClickListener compasslistener = new View.OnClickListener() {
			public void onClick(View view) {
				if(mActivity.checkBoxCompass.isChecked()) { 
					// The pointer needs both sensor types. If either list is empty, a toast is
					// shown and the map's own compass is enabled as a fallback.
					List<Sensor> magneticSensors = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
					List<Sensor> accelerometerSensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
					if (magneticSensors.size() > 0 && accelerometerSensors.size() > 0) {
						mPointer.setVisibility(View.VISIBLE);
						tvHeading.setVisibility(View.VISIBLE);
						if (mActivity.mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID)
							tvHeading.setTextColor(Color.WHITE);
						else
							tvHeading.setTextColor(Color.BLACK);		
						mBearingProvider.start();
					} else {
						Toast.makeText(mContext,
								R.string.no_magnetic_sensor,
								Toast.LENGTH_LONG).show();
						mActivity.mMap.getUiSettings().setCompassEnabled(true);
					}
				}
				else {
					mBearingProvider.stop();
					// clearAnimation drops the rotation that setFillAfter kept, so the hidden
					// pointer returns to zero degrees.
					mPointer.clearAnimation();
					mPointer.setVisibility(View.INVISIBLE);
					tvHeading.setVisibility(View.INVISIBLE);
				}
			}
		};
		mActivity.checkBoxCompass.setOnClickListener(compasslistener);
		/*
		 * Listener activate Enter
		 */
		View.OnClickListener enterListener = new View.OnClickListener() {
			public void onClick(View view) {
				// Address entry needs the network; without it the box is unchecked again.
				if (GpsUtils.isNETWORKAvailable(mContext)) {
					if (mActivity.checkBoxEnter.isChecked()) {
						mActivity.mMap.clear();
						mActivity.mMap.addPolyline(MainActivity.MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon()));
						// First jumps to the fixed overview point, then animates to zoom 9, the
						// same view the all-regions overlay uses.
						mActivity.getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(MainActivity.AARGAULATITUDE, MainActivity.AARGAULONGITUDE)));
						mActivity.getMap().animateCamera(CameraUpdateFactory.zoomTo(9));						
						mActivity.metLocation.setText("");
						InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is forced open so the user can type into the emptied search
						// field right away.
						mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						mActivity.mFindLocationContainer.setVisibility(View.VISIBLE);
						mActivity.mButtonFind.setClickable(true);
					} else {
						mActivity.GoOffline(true);
						mActivity.mFindLocationContainer.setVisibility(View.INVISIBLE);
						mActivity.hideSoftKeyBoard();
					}
				} else {
					Toast.makeText(mContext,
							getString(R.string.net_is_off),
							Toast.LENGTH_SHORT).show();
					mActivity.checkBoxEnter.setChecked(false);
				}
			}
		};

		mActivity.checkBoxEnter.setOnClickListener(enterListener);

		// Gets to GoogleMap from the MapView and does initialization stuff
		MapsInitializer.initialize(getActivity());
		// Everything that needs the GoogleMap is set up here because the map arrives
		// asynchronously.
		mActivity.mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap mGoogleMap) {
				mActivity.mMap = mGoogleMap;
				// Enable MyLocation Button in the Map
				if (mActivity.isLocationPermitted()) {
					mGoogleMap.setMyLocationEnabled(true);
				}

				// Restores the saved imagery choice, or false if none has been saved, and keeps
				// the checkbox in step with the map type.
				boolean isHybrid = preferences.getBoolean(hybridKey, false);
				mActivity.checkBoxHybrid.setChecked(isHybrid);
				mActivity.mMap.setMapType(isHybrid ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);

				mActivity.mMap.getUiSettings().setMyLocationButtonEnabled(true); 
				mActivity.mMap.getUiSettings().setZoomControlsEnabled(true); 
				// The built-in compass stays off because the fragment shows its own pointer; only
				// the missing-sensor branches turn it back on.
				mActivity.mMap.getUiSettings().setCompassEnabled(false);
				mActivity.mMap.getUiSettings().setAllGesturesEnabled(true);

				mActivity.mMap.setOnMyLocationChangeListener(null);
				// Centres on the last known location at zoom 12 if the activity already has one.
				if (mActivity.newLocation != null) {
					mActivity.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mActivity.newLocation.getLatitude(), mActivity.newLocation.getLongitude())));
					mActivity.mMap.animateCamera(CameraUpdateFactory.zoomTo(12));
				}
				
				mActivity.mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
					@Override
					public void onMyLocationChange(Location location) {
						try {
							// Nothing is shown until the activity has its own newLocation. The
							// first shown fix stops the blinking and turns both texts green.
							if (mActivity.newLocation != null) {
								mActivity.mLatLngMap.setTextColor(Color.GREEN);
								mActivity.mAccuracyMap.setTextColor(Color.GREEN);
								mActivity.mLatLngMap.clearAnimation();
								mActivity.mAccuracyMap.clearAnimation();

								// CH1903 formatting is used only when that mode is on and neither
								// returned coordinate equals zero; otherwise ch1903Position is
								// reset to 0,0 and the WGS84 location is formatted.
								Integer[] CHcoord = mActivity.getCH1903Coordinates(location);
								if (MainActivity.CH1903 && !(CHcoord[0].equals(0)) && !(CHcoord[1].equals(0))) {
									mActivity.locationText = MainActivity.MU.getLocalizedCoordinateString(mContext, mActivity.ch1903Position);
								} else {
									if (MainActivity.WGS84DMS) {
										mActivity.ch1903Position.setLatitude(0.0);
										mActivity.ch1903Position.setLongitude(0.0);
										mActivity.CSB.setText(mActivity.sendButton, MainActivity.MU.getLocalizedCoordinateDMSString(mContext, mActivity.newLocation));
									} else {
										mActivity.ch1903Position.setLatitude(0.0);
										mActivity.ch1903Position.setLongitude(0.0);
										mActivity.locationText = MainActivity.MU.getLocalizedCoordinateString(mContext, mActivity.newLocation);
									}
								}
								mActivity.mLatLngMap.setText(mActivity.locationText);
								// Accuracy is the activity's location accuracy rounded by mu.round
								// and shown in metres.
								mActivity.mAccuracyMap.setText(getString(R.string.accuracy) + " " + mu.round(mActivity.newLocation.getAccuracy()) + " m");
							}
						} catch (Exception e) {
							// Any exception is printed and swallowed so that a bad fix does not
							// end the location callback.
							e.printStackTrace();
						}
					}
				});

				/*
				 * Listener find target address / location
				 */
				View.OnClickListener findClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String location = mActivity.metLocation.getText().toString();
						mActivity.hideSoftKeyBoard();

						// Empty input is ignored, and geocoding only starts when data is loaded;
						// otherwise nothing happens and no message is shown.
						if (location != null && !location.equals("")) {
							if (mActivity.isDataLoaded() == true) {
								new GeoCoding(mContext, location).execute();
							}
						}
					}
				};
				mActivity.mButtonFind.setOnClickListener(findClickListener);
			}
		});

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	@Override
	public void onPause() {
		super.onPause();
		if (mActivity.mapView != null)
			mActivity.mapView.onPause();
		// Stopping the provider here keeps the sensors from running while the fragment is paused;
		// onResume restarts it if the box is still checked.
		mBearingProvider.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mActivity.mapView != null)
			mActivity.mapView.onResume();

		// Rebuilds the compass state after onPause, using the same sensor check as the compass
		// handler.
		if(mActivity.checkBoxCompass.isChecked()) {
			List<Sensor> magneticSensors = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
			List<Sensor> accelerometerSensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (magneticSensors.size() > 0 && accelerometerSensors.size() > 0) {
				mPointer.setVisibility(View.VISIBLE);
				tvHeading.setVisibility(View.VISIBLE);
				mBearingProvider.start();
			} else {
				Toast.makeText(mContext,
						R.string.no_magnetic_sensor,
						Toast.LENGTH_LONG).show();
				mActivity.mMap.getUiSettings().setCompassEnabled(true);
			}
		}
		else {
			mPointer.clearAnimation();
			mPointer.setVisibility(View.INVISIBLE);
			tvHeading.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mActivity.mapView != null)
			mActivity.mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mActivity.mapView != null)
			mActivity.mapView.onLowMemory();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Redraws the known regions, but only when data is loaded. The active region, found by the
	 * number shown in mReviernummer, gets a red border, and up to two neighbours get blue ones.
	 * Neighbours are drawn only when the active region is known, that is, when its number is not
	 * the unknown string.
	 */
	public void BackFromAll(boolean mShowActiveRegion) {
		if(mActivity.isDataLoaded() == true) {
			int jGrenzenIndex = 0;
			int msKantonregionNummer = 0;
			mActivity.mMap.clear();
			mActivity.mMap.addPolyline(MainActivity.MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon()));
			if(!MainActivity.mReviernummer.getText().toString().equals(getString(R.string.unknown))) {
				// The border index into msGrenzen and the region index into msKanton are looked up
				// separately from the same number.
				jGrenzenIndex = mu.Region2Grenzen(MainActivity.mReviernummer.getText().toString(), MainActivity.msGrenzen);
				msKantonregionNummer = mu.Grenzen2Region(MainActivity.mReviernummer.getText().toString(), MainActivity.msKanton);
				mu.AddMarkerAndBorder(mContext, mActivity, MainActivity.msKanton,  MainActivity.msGrenzen.getGrenzeList().get(jGrenzenIndex).getRevArea(), MainActivity.mReviername.getText().toString(), MainActivity.msGrenzen.getGrenzeList().get(jGrenzenIndex).getKoordinaten().getPolygonPtList(), Color.RED);
				// When asked, the camera moves to the first entry of the active region at zoom 12;
				// Double.parseDouble throws if the stored text is not numeric.
				if (mShowActiveRegion == true) {
					LatLng Revierpos = new LatLng(
							Double.parseDouble(MainActivity.msKanton.getRegionList().get(msKantonregionNummer).getReviere()[0].getPosition().getlatitude()), 
							Double.parseDouble(MainActivity.msKanton.getRegionList().get(msKantonregionNummer).getReviere()[0].getPosition().getlongitude()));
					mActivity.mMap.moveCamera(CameraUpdateFactory.newLatLng(Revierpos));
					mActivity.mMap.animateCamera(CameraUpdateFactory.zoomTo(12));
				}
				if(!MainActivity.mNBR1Reviernummer.getText().toString().equals(getString(R.string.unknown))) {
					int iGrenzenIndex = mu.Region2Grenzen(MainActivity.mNBR1Reviernummer.getText().toString(), MainActivity.msGrenzen);
					mu.AddMarkerAndBorder(mContext, mActivity, MainActivity.msKanton, MainActivity.msGrenzen.getGrenzeList().get(iGrenzenIndex).getRevArea(), MainActivity.mNBR1Reviername.getText().toString(), MainActivity.msGrenzen.getGrenzeList().get(iGrenzenIndex).getKoordinaten().getPolygonPtList(), Color.BLUE);
				}
				if (!MainActivity.mNBR2Reviernummer.getText().toString().equals(getString(R.string.unknown))) {
					int iGrenzenIndex = mu.Region2Grenzen(MainActivity.mNBR2Reviernummer.getText().toString(), MainActivity.msGrenzen);
					mu.AddMarkerAndBorder(mContext, mActivity, MainActivity.msKanton, MainActivity.msGrenzen.getGrenzeList().get(iGrenzenIndex).getRevArea(), MainActivity.mNBR2Reviername.getText().toString(), MainActivity.msGrenzen.getGrenzeList().get(iGrenzenIndex).getKoordinaten().getPolygonPtList(), Color.BLUE);
				}					
			}
		}
	}

	/**
	 * Starts a background thread, but the whole drawing loop is posted to the UI thread, where map
	 * calls have to run.
	 */
	private void showAllRegions() {      

		Thread mythread = new Thread() {
			@Override
			public void run() {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for(final Region region : MainActivity.msKanton.getRegionList() ) {
							// Each marker uses the first entry of its region for position, name
							// and number.
							Double lat = Double.parseDouble(region.getReviere()[0].getPosition().getlatitude());
							Double lon = Double.parseDouble(region.getReviere()[0].getPosition().getlongitude());
							LatLng position = new LatLng(lat, lon);
							String name =  region.getReviere()[0].getName();
							String number = region.getReviere()[0].getNummer();
							int jGrenzenIndex = mu.Region2Grenzen(number, MainActivity.msGrenzen);
							MarkerOptions marker = new MarkerOptions();
							marker.position(position);
							// The border area is divided by 10000, rounded by mu.round and
							// labelled ha; for example, 2500000 becomes 250 ha.
							marker.title(name + " " + mContext.getString(R.string.number) + number).snippet("" + mu.round(MainActivity.msGrenzen.getGrenzeList().get(jGrenzenIndex).getRevArea().doubleValue() / 10000.0) + " ha");
							mActivity.getMap().addMarker(marker);
							mActivity.getMap().addPolyline(mu.AddPolyline(MainActivity.msGrenzen.getGrenzeList().get(jGrenzenIndex).getKoordinaten().getPolygonPtList(), Color.BLUE));				
						}
						// After all regions are drawn, the camera returns to the fixed overview
						// point at zoom 9.
						mActivity.getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(MainActivity.AARGAULATITUDE, MainActivity.AARGAULONGITUDE)));
						mActivity.getMap().animateCamera(CameraUpdateFactory.zoomTo(9));
					}
				});
			}
		};
		mythread.start();
	}    

	@Override
	public void onBearingChanged(double degrees) {
		// Adding 360 before the modulo keeps bearings from -360 upward positive: -90 becomes 270,
		// and 370 becomes 10. Rounding can give 360, as with -0.3, which becomes 359.7 and then
		// 360.
		Integer direction = Math.round((float)((degrees + 360) % 360));
		tvHeading.setText("Steuerkurs: " + Integer.toString(direction) + mContext.getString(R.string.heading));
		// create a rotation animation (reverse turn degree degrees)
		float from = mCurrentDegree;
		// The pointer turns by the negative bearing so it keeps pointing north while the device
		// turns. It starts from the last angle so that successive animations join up.
		float to = (float)(-degrees);

		RotateAnimation ra = new RotateAnimation(
				from, 
				to, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF,
				0.5f);
		RotateAnimation rotateAnimation = ra;

		// how long the animation will take place
		rotateAnimation.setDuration(250);

		// keep the rotated state after the animation ends
		rotateAnimation.setFillAfter(true);

		// Start the animation
		mPointer.startAnimation(rotateAnimation);
		// Stored so the next update animates from where this one ends.
		mCurrentDegree = to;
	}

	/**
	 * Shows the shared progress indicator before showAllRegions runs and hides it in
	 * onPostExecute.
	 */
	protected class GetAllRegions extends AsyncTask<Void, Void, Integer> {

		Context localContext = null;


		public GetAllRegions(Context context) { 
			localContext = context;
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			showAllRegions();
			return 0;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainActivity.mTouchIndicator.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer integer) {
			MainActivity.mTouchIndicator.setVisibility(View.GONE);
		}
	}
}
