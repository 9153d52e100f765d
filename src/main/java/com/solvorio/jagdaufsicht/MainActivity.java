package com.solvorio.jagdaufsicht;

import android.Manifest;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ActionBar.TabListener, SlidingTabLayout.TabColorizer,
		Eula.OnEulaAgreedTo {

	private static final String TAG = "AG Jagdaufsicht";
	public Context mContext = this;
	public MainActivity mActivity = this;
	public static MyUtils MU;
    public CoordinatesValidation CV = null;
	public OfflineTools OFT = null;
    private boolean getAddressTaskIsRunning = true;
    private boolean getReadDBFileTaskIsRunning = true;
    public ColorStringBinder CSB = null;
	public static Date currentJADate;
	public static Date currentRGDate;

	private static final String LOGIN_URL = "http://nas.example:5000/webapi/auth.cgi?api=SYNO.API.Auth&version=3&method=login&account=ACCOUNT_PLACEHOLDER&passwd=PASSWORD_PLACEHOLDER&session=FileStation&format=sid";
	private static final String NAS_INFO = "http://nas.example:5000/webapi/query.cgi?api=SYNO.API.Info&version=1&method=query&query=SYNO.API.Auth,SYNO.FileStation.List";
	private static final String FILE_LIST_JA = "http://nas.example:5000/webapi/entry.cgi?api=SYNO.FileStation.List&version=1&method=getinfo&path=%2Fagjagdaufsicht%2Fag_revierdaten.xml&additional=real_path,owner,time,perm&_sid=";
	private static final String FILE_LIST_RG = "http://nas.example:5000/webapi/entry.cgi?api=SYNO.FileStation.List&version=1&method=getinfo&path=%2Fagjagdaufsicht%2Fag_reviergrenzen.gpx&additional=real_path,owner,time,perm&_sid=";
	private static final String LOGOUT_URL = "http://nas.example:5000/webapi/auth.cgi?api=SYNO.API.Auth&version=1&method=logout&session=FileStation";
	private static final String REVIERDATEN_DOWNLOAD_URL = "http://nas.example:5000/webapi/entry.cgi?api=SYNO.FileStation.Download&version=2&method=download&path=%5B%22%2Fagjagdaufsicht%2Fag_revierdaten.xml%22%5D&mode=download&_sid=";
    private static final String REVIERGRENZEN_DOWNLOAD_URL = "http://nas.example:5000/webapi/entry.cgi?api=SYNO.FileStation.Download&version=2&method=download&path=%5B%22%2Fagjagdaufsicht%2Fag_reviergrenzen.gpx%22%5D&mode=download&_sid=";

    public String locationText;
	public TextView mLatLngMap;
	public TextView mAccuracyMap;
	public static TextView mJaName;
	public static TextView mAddress;
	public static TextView mReviernummer;
	public static TextView mReviername;
	public static TextView mStv1Name;
	public static TextView mStv2Name;
	public static TextView mNBR1JaName;
	public static TextView mNBR1Reviernummer;
	public static TextView mNBR1Reviername;
	public static TextView mNBR1StvName;
	public static TextView mNBR2JaName;
	public static TextView mNBR2Reviernummer;
	public static TextView mNBR2Reviername;
	public static TextView mNBR2StvName;
	public static ImageButton FacebookButton;
	public static Button ButtonDSE;
	public static Button ButtonImpressum;
	public static Button ButtonEULA;
	public static Button ButtonEmpfehlen;
	public static ProgressBar mActivityIndicator;
	public static ProgressBar mNeighborIndicator;
	public static ProgressBar mTouchIndicator;
	public static TextView mElevation;
	public static TextView mAccuracy;
	public Button sendButton;
	public TextView tvDistance;
	public TextView tvElevation;
	public static TextView emailInfoHyperlink;
	public static TextView versionName;
	ArrayAdapter<String> adapter;
	public Location newLocation = new Location("provider");
	public static Kanton msKanton;
	public static Grenzen msGrenzen;
	public Kanton savedRegion = null;
	public Location currentBestLocation = null;
	public static ImageButton JAImageButton1;
	public static ImageButton JAImageButton2;
	public static ImageButton JAImageButton3;
	public static ImageButton STV1ImageButton01;
	public static ImageButton STV1ImageButton02;
	public static ImageButton STV1ImageButton03;
	public static ImageButton STV2ImageButton01;
	public static ImageButton STV2ImageButton02;
	public static ImageButton STV2ImageButton03;
	public static String JaName;
	public static String JAMobile;
	public static String JANetz;
	public static String Reviernummer;
	public static String Reviername;
	public static String Stv1Name;
	public static String STV1Mobile;
	public static String STV1Netz;
	public static String Stv2Name;
	public static String STV2Mobile;
	public static String STV2Netz;
	public static ImageButton NBR1JAImageButton1;
	public static ImageButton NBR1JAImageButton2;
	public static ImageButton NBR1JAImageButton3;
	public static ImageButton NBR1STVImageButton01;
	public static ImageButton NBR1STVImageButton02;
	public static ImageButton NBR1STVImageButton03;
	public static String NBR1JaName;
	public static String NBR1JAMobile;
	public static String NBR1JANetz;
	public static String NBR1Reviernummer;
	public static String NBR1Reviername;
	public static String NBR1Stv1Name;
	public static String NBR1STVMobile;
	public static String NBR1STVNetz;
	public static ImageButton NBR2JAImageButton1;
	public static ImageButton NBR2JAImageButton2;
	public static ImageButton NBR2JAImageButton3;
	public static ImageButton NBR2STVImageButton01;
	public static ImageButton NBR2STVImageButton02;
	public static ImageButton NBR2STVImageButton03;
	public static String NBR2JaName;
	public static String NBR2JAMobile;
	public static String NBR2JANetz;
	public static String NBR2Reviernummer;
	public static String NBR2Reviername;
	public static String NBR2Stv1Name;
	public static String NBR2STVMobile;
	public static String NBR2STVNetz;
	public static TextView dbjadatum;
	public static TextView dbrgdatum;

	static double AARGAULATITUDE = 47.400000;
	static double AARGAULONGITUDE = 8.100000;

	/* CH1903 Grenzen */
	static int CH1903minEast = 485420;
	static int CH1903minNorth = 75290;
	static int CH1903maxEast = 833870;
	static int CH1903maxNorth = 295940;

	SlidingTabLayout slidingTabLayout;
	private FusedLocationProviderClient mFusedLocationClient;
	private LocationCallback locationCallback;
	public static boolean isGPS; // flag for GPS status
	public static boolean CH1903;
	public static boolean WGS84DMS;
	public static boolean CVCheckFlag;

	public static ToolBarManager TBM;
	public static androidx.appcompat.app.ActionBar actionBar;
	static MyAdapter mMyAdapter;
	public MapView mapView;
	public GoogleMap mMap;
	public ViewPager mViewPager = null;
	public CheckBox checkBoxAlleReviere = null;
	public CheckBox checkBoxScreenPosition = null;
	public CheckBox checkBoxHybrid = null;
	public CheckBox checkBoxCompass = null;
	public CheckBox checkBoxEnter = null;
	public CheckBox checkBoxDistance = null;

	public View mFindLocationContainer = null;
	public Button mButtonFind = null;

	public EditText metLocation = null;

	public AsyncTask<Location, Void, String> getAddressTask = null;
	public AsyncTask<String, Void, Kanton> readDBFileTask = null;
	private static Boolean firstTime;
	private static long back_pressed;
	public Location Position = new Location("provider");
	public Location Pos1 = new Location("provider");
	public Location Pos2 = new Location("provider");
	public Location ch1903Position = new Location("provider");
	public Integer deltaElevation = 0;
	public EvaluateNeighbor neighbors = null;

	public Polyline line = null;
	public Marker m2 = null;
	public Marker m1 = null;
	public ImageView deltaElevationAtoB = null;
	PermissionManager permission = null;
	String currentVersion = null;
	String latestVersion = null;
	EditText searchRevierText = null;
	EditText searchPersonText = null;
	String mSid = "";
	String mPath = "";
	int regionIdx = -1;

	String mLastModDateDateStr_JA;
	String mLastModDateDateStr_RG;
	Date mLastModDateDate_JA;
	Date mLastModDateDate_RG;

	public static MenuItem saveItem;
	public static MenuItem deleteItem;
	public static MenuItem gMapsItem;
	public static MenuItem searchRevierItem;
	public static MenuItem searchPersonItem;

	public static View stv2Name;
	public static View stv2Buttons;
	public static View mLL2222;

	Dialog dialog;

	public static Switch switchOnlineOffline;

	public static SearchView mSearchRevierView;
	public static SearchView mSearchPersonView;
	private ArrayAdapter<String> mPersonAdapter;
	private ArrayAdapter<String> mRevierAdapter;
	public ListView mPersonListView;
	public ListView mRevierListView;

	List<String> permissionsList = Arrays.asList(
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.VIBRATE,
			Manifest.permission.INTERNET,
			Manifest.permission.CHANGE_NETWORK_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WAKE_LOCK,
			Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
	);

	private void deleteAppData() {
		try {
			String packageName = getApplicationContext().getPackageName();
			Runtime.getRuntime().exec("pm clear " + packageName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearAppData() {
		try {
			if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
				((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
			}
			else {
				String packageName = getApplicationContext().getPackageName();
				Runtime.getRuntime().exec("pm clear " + packageName);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns true only on the very first start of the app
	public static boolean isFirstTime(Context context) {
		if (firstTime == null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("first_time", Context.MODE_PRIVATE);
			firstTime = sharedPreferences.getBoolean("firstTime", true);
			if (firstTime) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("firstTime", false);
				editor.commit();
			}
		}
		return firstTime;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()
				.penaltyLog()
				.build());

		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

		// We don't want Android Dynamic Text Size.
		final Configuration configuration = getResources().getConfiguration();
		configuration.fontScale = (float) 1;
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		getBaseContext().getResources().updateConfiguration(configuration, metrics);

		setContentView(R.layout.activity_main);

		// checking for app-memory
		MemoryStatus memoryStatus  = new MemoryStatus(mActivity);
		memoryStatus.validateRAM();

		// Handle uncaught exceptions at runtime from the entry point of the application.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this, this));

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permission = new PermissionManager() {
				@Override
				public List<String> setPermission() {
					return permissionsList;
				}
			};
			permission.checkAndRequestPermissions(this);
		}

		getCurrentVersion();

		if (isFirstTime(mContext)) {
			currentJADate = getAssetsDate(mContext,"ag_revierdaten.xml");
			currentRGDate = getAssetsDate(mContext,"ag_reviergrenzen.gpx");
		}
		else {
			currentJADate = getLastModDate(mContext, "ag_revierdaten.xml");
			currentRGDate = getLastModDate(mContext, "ag_reviergrenzen.gpx");
		}

		ReadDBFile(this, "ag_revierdaten.xml", firstTime);

		checkGPSLicense();

		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

		newLocation.setAltitude(0);

		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				if (locationResult == null) {
					return;
				}
				for (Location location : locationResult.getLocations()) {
					if (location == null) {
						continue;
					}
					if (isBetterLocation(location,currentBestLocation)){
						newLocation = location;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (CV == null)
									CV =  new CoordinatesValidation(mActivity, mContext);
								if (newLocation != null && !CVCheckFlag) {
									if (CV.CheckKanton(mContext, newLocation))
										CVCheckFlag = true;
								}
							}
						});

						new Thread() {
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											// Compute CH1903 coordinates in any case
											getCH1903Coordinates(newLocation);

											if (CH1903) {
												CSB.setText(sendButton, MU.getLocalizedCoordinateString(mContext, ch1903Position));
											}
											else {
												// Else display WGS84 in DMS or decimal notation.
												if (WGS84DMS)
													CSB.setText(sendButton, MU.getLocalizedCoordinateDMSString(mContext, newLocation));
												else
													CSB.setText(sendButton, MU.getLocalizedCoordinateString(mContext, newLocation));
											}
											CSB.setText(mAccuracy, getString(R.string.accuracy) + " "+
													MU.round(newLocation.getAccuracy()) + " m");

											String url = "https://maps.googleapis.com/maps/api/elevation/xml?locations="
													+ String.valueOf(newLocation.getLatitude()) + ","
													+ String.valueOf(newLocation.getLongitude())
													+ "&key=YOUR_API_KEY";

											new GetElevationFromGoogleMaps().execute(url);

											mActivityIndicator.setVisibility(View.VISIBLE);
											sendButton.clearAnimation();
											mAccuracy.clearAnimation();
											mElevation.clearAnimation();
											CSB.setText(mAddress, R.string.region_reload_message);
											mAddress.setGravity(Gravity.CENTER_HORIZONTAL);

											refreshUI();
										}
										catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						}.start();

						currentBestLocation = newLocation;
						break;
					}
				}
			}
		};

		Thread.currentThread().setContextClassLoader(MainActivity.class.getClassLoader());

		if (savedInstanceState != null) {
			getAddressTaskIsRunning = savedInstanceState.getBoolean("getAddressTaskIsRunning");
			getReadDBFileTaskIsRunning = savedInstanceState.getBoolean("getRreadDBFileTaskIsRunning");
		}

		setActionBarNormal();

		mMyAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager =  findViewById(R.id.pager);
		mViewPager.setAdapter(mMyAdapter);
		mViewPager.setOffscreenPageLimit(4);

		slidingTabLayout = findViewById(R.id.sliding_tabs);
		slidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setBackground(getResources().getDrawable(R.color.black));
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.skyBlue));
		slidingTabLayout.setDividerColors(getResources().getColor(R.color.darker_gray));
		slidingTabLayout.setViewPager(mViewPager);

		ViewPager.OnPageChangeListener o = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Indicator colour depends on the selected tab
				if (position == 0)
					slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.skyBlue));
				else if (position == 1)
					slidingTabLayout.setSelectedIndicatorColors(Color.YELLOW);
				else if (position == 2)
					slidingTabLayout.setSelectedIndicatorColors(Color.RED);
				else
					slidingTabLayout.setSelectedIndicatorColors(Color.GREEN);

				// Make sure the TBM is up and running
				if (TBM != null)

					// Set the TBM accordingly to the fragment we've selected
					if (position == 3)
						TBM.setToolBar(isGPS_ON(mContext), isDataLoaded(), isRegionFileExisting(mContext), isValueInPositionField(mContext), true);
					else
						TBM.setToolBar(isGPS_ON(mContext), isDataLoaded(), isRegionFileExisting(mContext), isValueInPositionField(mContext), false);

				if (newLocation != null && mMap != null) {
					mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(newLocation.getLatitude(),newLocation.getLongitude())));
					mMap.animateCamera(CameraUpdateFactory.zoomTo(12));
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

		};

		slidingTabLayout.setOnPageChangeListener(o);

		if (CV == null)
			CV =  new CoordinatesValidation(mActivity, mContext);
		OFT = new OfflineTools(mActivity);
		MU = new MyUtils(mActivity);
		CSB = new ColorStringBinder(mContext);

		// Watch for changes of the allowed location providers
		getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, new LocationContentObserver(new Handler()));

		// Init those locations
		Position.setLatitude(0);
		Position.setLongitude(0);
		Position.setAltitude(0);
		Pos1.setLatitude(0);
		Pos1.setLongitude(0);
		Pos1.setAltitude(0);
		Pos2.setLatitude(0);
		Pos2.setLongitude(0);
		Pos2.setAltitude(0);

		// Get mLocation
		if (isGPS)
			getLocation();
	}

	class LocationContentObserver extends ContentObserver {
		public LocationContentObserver(Handler h) {
			super(h);
		}
		@Override
		public void onChange(boolean selfChange) {
			boolean gpsOn = isGPS_ON(mContext);
			SendGPSStatusNotification(gpsOn);
		}
	}

	private static int GPS_ACCURACY = 40;
}
