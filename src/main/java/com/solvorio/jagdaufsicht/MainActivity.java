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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import java.io.File;
import java.util.ArrayList;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import com.google.android.gms.maps.model.PolylineOptions;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.annotation.SuppressLint;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.HashMap;
import java.util.Map;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Environment;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import org.jsoup.Jsoup;
/**
 * Implements ActionBar.TabListener and SlidingTabLayout.TabColorizer with the stub methods near
 * the end of the class; page switching is handled by the ViewPager page-change listener set up in
 * onCreate. Eula.OnEulaAgreedTo is called from GetVersionCode.onPostExecute once Eula.show returns
 * true, and that is the path that leads to getLocation after start-up.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener, SlidingTabLayout.TabColorizer,
		Eula.OnEulaAgreedTo {

	private static final String TAG = "AG Jagdaufsicht";
	/**
	 * mContext and mActivity both point at this activity, so anonymous listeners, posted runnables
	 * and the inner AsyncTasks can reach it without writing MainActivity.this; they are set during
	 * field initialisation, before onCreate runs.
	 */
	public Context mContext = this;
	public MainActivity mActivity = this;
	/**
	 * Static, so GetAddressTask can reach it as MainActivity.MU; a new instance is assigned in
	 * every onCreate, after the ViewPager and the page listener have been set up.
	 */
	public static MyUtils MU;
    public CoordinatesValidation CV = null;
	public OfflineTools OFT = null;
    /**
     * Gates the address lookup at the end of refreshUI. It starts true, is written by
     * onSaveInstanceState and restored in onCreate, and GetAddressTask.onPreExecute sets it to
     * true again, so in practice lookups stay enabled.
     */
    private boolean getAddressTaskIsRunning = true;
    /**
     * Read only through isReadDBFileTaskIsRunning. It starts true and is otherwise only restored
     * from saved state, so the reload branches in showSettingsAlert run unless a restored state
     * carried false.
     */
    private boolean getReadDBFileTaskIsRunning = true;
    public ColorStringBinder CSB = null;
	/**
	 * Local modification dates of the record file and the border file. onCreate sets them from the
	 * assets on the first start and from the cache copies afterwards; getFirstDateMod and
	 * getSecondDateMod compare them with the server dates, and a strictly earlier local date
	 * triggers a download.
	 */
	public static Date currentJADate;
	public static Date currentRGDate;

	/**
	 * File server endpoints for login, the API info query, the file info of each data file, logout
	 * and the download of each data file. The file-info and download addresses end with an empty
	 * _sid parameter to which a session id is appended. The request methods further down build
	 * their addresses inline.
	 */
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
	/**
	 * Static labels for the main record and for both neighbour records. UpdateUIMain,
	 * UpdateUINeighbor1, UpdateUINeighbor2 and the three clear methods write them without null
	 * checks, so these labels have to be assigned before any of those methods runs.
	 */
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
	/**
	 * Latest accepted fix. Each better location replaces it, and GoOffline sets it to null.
	 * refreshUI, the SMS handlers, the page listener and the elevation result handler read it, and
	 * each of them tests it for null first.
	 */
	public Location newLocation = new Location("provider");
	/**
	 * Parsed record data and border data, shared as statics. ReadDBFile, isDataLoaded and the two
	 * download handlers fill them, and onDestroy sets them to null. Every UpdateUI method indexes
	 * into both, using a border index from msGrenzen that is translated into a region index in
	 * msKanton.
	 */
	public static Kanton msKanton;
	public static Grenzen msGrenzen;
	/**
	 * The Kanton read from region.xme by ReadDBFileTask. It is passed to OFT when the options menu
	 * saves or deletes a region and when GoOffline or the dialogs load the saved region.
	 */
	public Kanton savedRegion = null;
	/**
	 * Reference fix for isBetterLocation. GoOnline resets it to null, so the first fix after going
	 * online is judged only against the 40 m accuracy limit and not against an older, possibly
	 * better reading.
	 */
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
	/**
	 * Contact values of slot 0 of the current region. UpdateUIMain stores the phone fields even
	 * when they carry the "unbestimmt" marker, which is why every call and SMS handler tests for
	 * that marker again before it acts.
	 */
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

	/**
	 * Camera target used with zoom 9 by GoOffline and by the offline dialog button when the
	 * outline is drawn and no saved region is loaded.
	 */
	static double AARGAULATITUDE = 47.400000;
	static double AARGAULONGITUDE = 8.100000;

	/* CH1903 Grenzen */
	static int CH1903minEast = 485420;
	/**
	 * Every check treats these bounds as exclusive. A north value must lie strictly between 75290
	 * and 295940 and an east value strictly between 485420 and 833870. Both getCH1903Coordinates
	 * overloads and the snippet built on a map tap apply them.
	 */
	static int CH1903minNorth = 75290;
	static int CH1903maxEast = 833870;
	static int CH1903maxNorth = 295940;

	SlidingTabLayout slidingTabLayout;
	private FusedLocationProviderClient mFusedLocationClient;
	private LocationCallback locationCallback;
	/**
	 * Set by the checkGPSLicense listener, onResume, SendGPSStatusNotification, onActivityResult
	 * and ReadDBFileTask.onPostExecute. It is cleared by onPause, onStop, onLowMemory, onDestroy,
	 * GoOffline and the offline dialog buttons. Below API 19, isGPS_ON and GPSCheck use this flag
	 * instead of the system location mode.
	 */
	public static boolean isGPS; // flag for GPS status
	/**
	 * Display-mode flags for sendButton. CH1903 selects grid coordinates; otherwise WGS84DMS
	 * chooses degree-minute-second text over decimal text. Both getCH1903Coordinates overloads
	 * switch CH1903 off when a point lies outside the grid bounds, and it stays off for later
	 * fixes.
	 */
	public static boolean CH1903;
	public static boolean WGS84DMS;
	/**
	 * Once CV.CheckKanton returns true for a fix, this flag stays true and later fixes skip that
	 * call. SendGPSStatusNotification resets it to false when the location setting turns on again.
	 */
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

	/**
	 * The last address lookup started. GetAddressTask.doInBackground consults this field rather
	 * than its own instance, so setting it to null or cancelling it makes a lookup that has not
	 * yet reached the geocoder return the net_is_off text.
	 */
	public AsyncTask<Location, Void, String> getAddressTask = null;
	public AsyncTask<String, Void, Kanton> readDBFileTask = null;
	/**
	 * Cache for isFirstTime: null until that method first runs, then fixed for the rest of the
	 * process. onCreate and ReadDBFileTask unbox it when they call ReadDBFile, so isFirstTime must
	 * run before them.
	 */
	private static Boolean firstTime;
	/**
	 * Time of the last back press in milliseconds. It is static, so it survives re-creation of the
	 * activity within the process, and it starts at 0, so the very first press always shows the
	 * toast.
	 */
	private static long back_pressed;
	/**
	 * The point chosen by a map tap, initialised to 0/0. It is the location used in outgoing
	 * messages when newLocation is null, and the destination of the directions link that the maps
	 * menu item opens in offline mode.
	 */
	public Location Position = new Location("provider");
	/**
	 * Endpoints A and B of the distance tool. A latitude and longitude of 0/0 mean unset:
	 * installDistanceListener tests for it, and onStop and onDestroy restore it. Their altitudes
	 * are filled by whichever elevation results arrive, following the rule in
	 * GetElevationFromGoogleMaps.onPostExecute.
	 */
	public Location Pos1 = new Location("provider");
	public Location Pos2 = new Location("provider");
	/**
	 * Holds the grid north value in its latitude and the grid east value in its longitude, not
	 * degrees. It is 0/0 after a conversion that fell outside the bounds.
	 */
	public Location ch1903Position = new Location("provider");
	/**
	 * Altitude of Pos1 minus altitude of Pos2 in whole metres, as last computed by the elevation
	 * result handler.
	 */
	public Integer deltaElevation = 0;
	/**
	 * The current neighbour evaluation. clearNeighbors cancels its two tasks and drops it before
	 * refreshUI creates the next one.
	 */
	public EvaluateNeighbor neighbors = null;

	/**
	 * Map objects of the distance tool. The B marker and the connecting line are removed before
	 * each new point B is placed, so at most one line is drawn at a time.
	 */
	public Polyline line = null;
	public Marker m2 = null;
	public Marker m1 = null;
	public ImageView deltaElevationAtoB = null;
	PermissionManager permission = null;
	/**
	 * Installed versionName and the version text read from the store page; GetVersionCode compares
	 * them without regard to case.
	 */
	String currentVersion = null;
	String latestVersion = null;
	EditText searchRevierText = null;
	EditText searchPersonText = null;
	/**
	 * Session id returned by login and appended to the file-info and download requests. It stays
	 * empty until login succeeds.
	 */
	String mSid = "";
	/**
	 * Path reported by the API info query in checkServerVersion; it is stored and not read again
	 * in this class.
	 */
	String mPath = "";
	/**
	 * Index into msKanton's region list, chosen by UpdateUIMain. It is -1 until then, and the SMS
	 * handlers index the region list with it, so they expect UpdateUIMain to have run for the
	 * current position.
	 */
	int regionIdx = -1;

	/**
	 * Server modification dates as text and as Date. Both go through the dd.MM.yyyy HH:mm format,
	 * so they carry only minute precision.
	 */
	String mLastModDateDateStr_JA;
	String mLastModDateDateStr_RG;
	Date mLastModDateDate_JA;
	Date mLastModDateDate_RG;

	/**
	 * Menu items captured in onCreateOptionsMenu and handed to ToolBarManager, which enables and
	 * disables them through setToolBar.
	 */
	public static MenuItem saveItem;
	public static MenuItem deleteItem;
	public static MenuItem gMapsItem;
	public static MenuItem searchRevierItem;
	public static MenuItem searchPersonItem;

	public static View stv2Name;
	public static View stv2Buttons;
	public static View revierLayout;

	Dialog dialog;

	/**
	 * A checked switch means offline: GoOffline checks it, GoOnline unchecks it, and isGPS_ON
	 * reports false whenever it is checked.
	 */
	public static Switch switchOnlineOffline;

	public static SearchView mSearchRevierView;
	public static SearchView mSearchPersonView;
	/**
	 * Adapters behind the two search lists. Their filters are driven by the query listeners set in
	 * setupPersonSearchView and setupRevierSearchView.
	 */
	private ArrayAdapter<String> mPersonAdapter;
	private ArrayAdapter<String> mRevierAdapter;
	public ListView mPersonListView;
	public ListView mRevierListView;

	/**
	 * Returned by PermissionManager.setPermission on API 23 and later; checkAndRequestPermissions
	 * in onCreate works through this list of twelve permissions.
	 */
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

	/**
	 * Starts the package manager shell command that clears this package's data. An exception while
	 * starting the process is only printed, and the command's exit status is not read.
	 */
	private void deleteAppData() {
		try {
			String packageName = getApplicationContext().getPackageName();
			Runtime.getRuntime().exec("pm clear " + packageName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * From KitKat on, ActivityManager.clearApplicationUserData clears the data; older versions
	 * fall back to the same shell command that deleteAppData uses. Any exception is only printed.
	 */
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
		// The preference is read once per process and then cached in firstTime, so after the
		// preference has been flipped to false, every later call in that same run still returns
		// true. commit writes the change synchronously, so the flag is on disk before the method
		// returns.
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

	/**
	 * Order matters in this method: isFirstTime has to run before ReadDBFile because ReadDBFile
	 * receives the unboxed firstTime, and the data dates are chosen before the data is read.
	 * Location updates are requested only at the very end, and only if checkGPSLicense has already
	 * reported GPS as on.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// An empty VM policy turns off all VM-level StrictMode checks for the process.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads()
				.detectDiskWrites()
				.detectNetwork()
				.penaltyLog()
				.build());

		// The LAX policy replaces the detecting policy set just before it, so the main thread ends
		// up with no disk or network checks; the synchronous file reads later in this method run
		// under that policy.
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

		// We don't want Android Dynamic Text Size.
		final Configuration configuration = getResources().getConfiguration();
		// Forcing fontScale to 1 and recomputing scaledDensity makes sp equal to dp: with a
		// density of 2.0, scaledDensity becomes 2.0, so 14 sp is 28 px whatever text size the
		// system setting asks for.
		configuration.fontScale = 1;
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

		// Runtime permissions exist only from API 23; below that, permission stays null.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permission = new PermissionManager() {
				@Override
				public List<String> setPermission() {
					return permissionsList;
				}
			};
			permission.checkAndRequestPermissions(this);
		}

		// Starts the store version check. Its result shows either the update dialog or the EULA,
		// and only the EULA path leads to onEulaAgreedTo and getLocation.
		getCurrentVersion();

		// On the first start, the dates of the bundled assets stand for the local data; on later
		// starts, the modification times of the copies in the cache directory do.
		if (isFirstTime(mContext)) {
			currentJADate = getAssetsDate(mContext,"ag_revierdaten.xml");
			currentRGDate = getAssetsDate(mContext,"ag_reviergrenzen.gpx");
		}
		else {
			currentJADate = getLastModDate(mContext, "ag_revierdaten.xml");
			currentRGDate = getLastModDate(mContext, "ag_reviergrenzen.gpx");
		}

		// Loads msKanton and msGrenzen synchronously on the main thread. For this file name the
		// return value is null, so it is ignored here.
		ReadDBFile(this, "ag_revierdaten.xml", firstTime);

		// Asks GpsUtils to switch location on; isGPS takes whatever status its listener reports.
		checkGPSLicense();

		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

		newLocation.setAltitude(0);

		// From each batch, only the first fix that isBetterLocation accepts is used, because of
		// the break; later fixes in the same batch are skipped even if they are more accurate.
		// Null entries are passed over.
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
								// CV is created lazily here as well as in onCreate. The canton
								// check runs for each accepted fix until it returns true once;
								// CVCheckFlag then blocks further checks.
								if (CV == null)
									CV =  new CoordinatesValidation(mActivity, mContext);
								if (newLocation != null && !CVCheckFlag) {
									if (CV.CheckKanton(mContext, newLocation))
										CVCheckFlag = true;
								}
							}
						});

						// The worker thread only posts a runnable back to the UI thread, so all
						// view work below runs on the main thread, after the current callback has
						// returned.
						new Thread() {
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											// Compute CH1903 coordinates in any case
											getCH1903Coordinates(newLocation);

											// CH1903 is read after getCH1903Coordinates, which
											// switches it off for a fix outside the grid bounds,
											// so such a fix falls through to WGS84 text here and
											// in every later display.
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

											// The elevation reply is XML;
											// GetElevationFromGoogleMaps extracts the first
											// elevation element and writes it into Position,
											// newLocation and Pos1 or Pos2.
											String url = "https://maps.googleapis.com/maps/api/elevation/xml?locations="
													+ String.valueOf(newLocation.getLatitude()) + ","
													+ String.valueOf(newLocation.getLongitude())
													+ "&key=YOUR_API_KEY";

											new GetElevationFromGoogleMaps().execute(url);

											mActivityIndicator.setVisibility(View.VISIBLE);
											sendButton.clearAnimation();
											mAccuracy.clearAnimation();
											mElevation.clearAnimation();
											// The address label shows the reload message until the
											// GetAddressTask started by refreshUI puts the address
											// there.
											CSB.setText(mAddress, R.string.region_reload_message);
											mAddress.setGravity(Gravity.CENTER_HORIZONTAL);

											// refreshUI then redraws the map for this same fix,
											// replaces the neighbour evaluation and starts an
											// address lookup; it does nothing if the data is not
											// loaded or the map is missing.
											refreshUI();
										}
										catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						}.start();

						// Stored right away, before the posted runnables run; they read
						// newLocation, so the next batch is compared against this fix.
						currentBestLocation = newLocation;
						break;
					}
				}
			}
		};

		// Libraries that resolve classes through the context class loader of the main thread then
		// find the app's classes.
		Thread.currentThread().setContextClassLoader(MainActivity.class.getClassLoader());

		// Restores the two task flags that onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			getAddressTaskIsRunning = savedInstanceState.getBoolean("getAddressTaskIsRunning");
			getReadDBFileTaskIsRunning = savedInstanceState.getBoolean("getReadDBFileTaskIsRunning");
		}

		setActionBarNormal();

		mMyAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager =  findViewById(R.id.pager);
		mViewPager.setAdapter(mMyAdapter);
		// There are four pages, so a limit of 4 keeps every other page alive once it has been
		// created; no page is destroyed while swiping.
		mViewPager.setOffscreenPageLimit(4);

		slidingTabLayout = findViewById(R.id.sliding_tabs);
		slidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setBackground(getResources().getDrawable(R.color.black));
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.skyBlue));
		slidingTabLayout.setDividerColors(getResources().getColor(R.color.darker_gray));
		slidingTabLayout.setViewPager(mViewPager);

		// On every page change, the indicator colour follows the page (0 sky blue, 1 yellow, 2
		// red, any other green). The toolbar is rebuilt once TBM exists, with its last argument
		// true only for page 3. The camera recentres on newLocation at zoom 12 when the map exists
		// and the fix is not 0/0.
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

				// A 0/0 fix is treated as no fix, so the camera keeps its position until a real
				// fix exists.
				if (newLocation != null && (newLocation.getLatitude() != 0 || newLocation.getLongitude() != 0) && mMap != null) {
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

	/**
	 * Called when the allowed location providers change. The activity re-reads the device location
	 * mode and switches online or offline through SendGPSStatusNotification; selfChange is
	 * ignored.
	 */
	class LocationContentObserver extends ContentObserver {
		public LocationContentObserver(Handler h) {
			super(h);
		}
		@Override
		public void onChange(boolean selfChange) {
			boolean gpsOn = GPSCheck(mContext);
			SendGPSStatusNotification(gpsOn);
		}
	}

	/**
	 * Upper limit for Location.getAccuracy, in metres. A fix with accuracy 45 is never accepted;
	 * one with accuracy 38 is accepted as the first fix.
	 */
	private static int GPS_ACCURACY = 40;

    /**
     * isGPS takes whatever status GpsUtils reports through the listener; onCreate reads the flag
     * right after this call to decide whether to request updates.
     */
    public void checkGPSLicense(){
        GpsUtils gps = new GpsUtils(mContext);
        gps.turnGPSOn(new GpsUtils.onGpsListener() {
            @Override
            public void gpsStatus(boolean isGPSEnable) {
                // store GPS status
                isGPS = isGPSEnable;
            }
        });
    }

    /**
     * Without permission, this only asks for it; the answer goes to onRequestPermissionsResult,
     * which passes it to PermissionManager and does not start updates itself. With permission,
     * updates are requested only when the provider already has a last known location; otherwise
     * they start through startLocationUpdates in onResume or GoOnline.
     */
    public void getLocation() {
        // Check if permissions are granted
        if (!isLocationPermitted()) {
            // Request permissions
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},AppConstants.LOCATION_REQUEST);
        } else {
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                if(location != null) {
                    mFusedLocationClient.requestLocationUpdates(GpsUtils.getLocationRequest(), locationCallback, null);
                }
            });
        }
    }

    /** Location updates need one of the two location permissions; without it the request throws. */
    boolean isLocationPermitted() {
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Starts location updates when a location permission is granted; without one nothing starts. */
    void startLocationUpdates() {
        if (isLocationPermitted())
            mFusedLocationClient.requestLocationUpdates(GpsUtils.getLocationRequest(), locationCallback, null);
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // Without a current fix only the accuracy limit counts
            return (location.getAccuracy() <= GPS_ACCURACY);
        }
        // Better only if more accurate than the current fix and within the accuracy limit
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // The difference is truncated to an int, so a gain below 1 m does not count: 34.6 against
        // 35.0 gives (int) -0.4 = 0 and is rejected, while 33.9 against 35.0 gives -1 and is
        // accepted if the fix also reports an accuracy of at most 40 m.
        return accuracyDelta < 0 && location.hasAccuracy() && location.getAccuracy() <= GPS_ACCURACY;
    }
    /**
     * Removes the cache directory and its content through deleteDir. Any exception is swallowed
     * and the result is not returned, so callers get no feedback; getLastModDate then finds no
     * file and returns null.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }
    /**
     * Forwards permission results to the PermissionManager created in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permission.checkResult(requestCode, permissions, grantResults);
    }

    private void setActionBarNormal(){
        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.adriftindreams)));
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.adriftindreams)));
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayOptions(11); // Combination of DISPLAY_USE_LOGO | DISPLAY_SHOW_HOME | DISPLAY_SHOW_TITLE;
        actionBar.setIcon(R.mipmap.ag_jagdaufsicht);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        SpannableStringBuilder SS = new SpannableStringBuilder("AG Jagdaufsicht");
        // The span runs from 0 to 15, the length of the 15-character title, so the whole title is
        // bold.
        SS.setSpan(new StyleSpan(Typeface.BOLD), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(SS);
    }

    /**
     * Location updates start through getLocation whether or not GPS was already on;
     * checkGPSLicense is only asked again when isGPS is still false.
     */
    @Override
    public void onEulaAgreedTo() {
        // ask for GPS if it is not on yet
        if (!isGPS) {
            checkGPSLicense();
        }
        getLocation();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Updates stop on every pause and are requested again by onResume through
     * startLocationUpdates; isGPS is false in between.
     */
    @Override
    protected void onPause() {
        isGPS = false;
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onPause();
    }
    /** Stops location updates and resets positions, map and views */
    @Override
    protected void onStop(){
        super.onStop();
        isGPS = false;
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        // Resetting A and B to 0/0 makes the distance tool start again with point A after the
        // activity becomes visible again.
        if (Pos1 != null) {
            Pos1.setLatitude(0);
            Pos1.setLongitude(0);
        }
        if (Pos2 != null) {
            Pos2.setLatitude(0);
            Pos2.setLongitude(0);
        }
        // Removing the click listener detaches the touch or distance tool; installTouchListener or
        // installDistanceListener has to be called again to restore it.
        if (mMap != null) {
            mMap.clear();
            mMap.setOnMapClickListener(null);
        }
        if (mTouchIndicator != null)
            mTouchIndicator.setVisibility(View.GONE);
        if (tvDistance != null)
            tvDistance.setVisibility(View.INVISIBLE);
        if (tvElevation != null)
            tvElevation.setVisibility(View.INVISIBLE);
        if (deltaElevationAtoB != null)
            deltaElevationAtoB.setVisibility(View.INVISIBLE);
        if (checkBoxDistance != null)
            checkBoxDistance.setChecked(false);
    }
    /** Stops location updates */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        isGPS = false;
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }
    /**
     *  Resumes location updates and checks the server version
     */
    @Override
    protected void onResume() {
        super.onResume();
        isGPS = true;
        startLocationUpdates();
        // Starts the request chain that may download newer data files; it runs on every resume,
        // not only on the first start.
        checkServerVersion();
    }

    /** Releases all resources and ends the process */
    @Override
    public void onDestroy() {
        isGPS = false;
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        if (Pos1 != null) {
            Pos1.setLatitude(0);
            Pos1.setLongitude(0);
        }
        if (Pos2 != null) {
            Pos2.setLatitude(0);
            Pos2.setLongitude(0);
        }
        if (mMap != null) {
            mMap.clear();
            mMap.setOnMapClickListener(null);
        }
        if (mTouchIndicator != null)
            mTouchIndicator.setVisibility(View.GONE);
        if (tvDistance != null)
            tvDistance.setVisibility(View.INVISIBLE);
        if (tvElevation != null)
            tvElevation.setVisibility(View.INVISIBLE);
        if (deltaElevationAtoB != null)
            deltaElevationAtoB.setVisibility(View.INVISIBLE);
        if (checkBoxDistance != null)
            checkBoxDistance.setChecked(false);
        // Cancelling the task and setting the field to null makes a lookup that has not yet
        // reached the geocoder return early, because doInBackground checks this field.
        if (getAddressTask != null)
            getAddressTask.cancel(true);
        getAddressTask = null;
        if (readDBFileTask != null)
            readDBFileTask.cancel(true);
        readDBFileTask = null;
        if (msKanton != null) msKanton = null;
        if (msGrenzen != null) msGrenzen = null;
        clearNeighbors();
        System.exit(0);
        super.onDestroy();
    }

    /**
     * Leaving the activity needs two presses within 3000 ms. A press at 10000 ms followed by one
     * at 12000 ms finishes it, because 10000 + 3000 > 12000; a first press compares against the
     * stored 0 and only shows the toast. The time is stored after every press, so a slow third
     * press starts over.
     */
    @Override
    public void onBackPressed() {
        if (back_pressed + 3000 > System.currentTimeMillis())
        {
            finish();
            super.onBackPressed();
        }
        else
            Toast.makeText(this, R.string.press_again, Toast.LENGTH_SHORT).show();
        back_pressed = System.currentTimeMillis();
    }

    //---------------- Helpers ------------------------------------------------
    public void restartActivity() {
        // Reuses the intent that started this instance; finish is called first, so the new
        // instance is created after this one has been marked as finishing.
        Intent intent = this.getIntent();
        finish();
        startActivity(intent);
    }
    /**
     * Clears the main and neighbour views first, then either goes offline with the outline shown
     * or restarts location mode. It returns the status passed in, unchanged. Before GoOnline,
     * isDataLoaded is called only for its side effect of loading missing data.
     */
    public boolean SendGPSStatusNotification(boolean STATUS) { // prepare initial Button State
        clearMain();
        clearNeighbors();
        if (!STATUS) {
            GoOffline(true);
        }else {
            isGPS = true;
            startLocationUpdates();
            isDataLoaded();
            GoOnline();
            CVCheckFlag = false;
            // The thread only posts refreshUI to the UI thread, so the refresh runs after the
            // current UI work has finished.
            new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable(){
                        public void run() {
                            refreshUI();
                        }});
                }
            }.start();
        }
        return STATUS;
    }

    /**
     * Lese die Datenbank ein.
     * @param context
     * @param cached
     */
    public Kanton ReadDBFile(final Context context, final String fileName, final boolean cached){
        Kanton intKantonDataBase = null;
        // Any name containing region.xme reads the saved region from the files directory and
        // returns it. Every other name loads the shared data into msKanton and msGrenzen and
        // returns null; fileName only goes to readXMLFile, and the GPX borders are read in every
        // case.
        if (fileName.contains("region.xme")){
            Filename file = new Filename((new File(context.getFilesDir(), "region.xme")).getPath(), '\\', '.');
            Serializer serializer = new Persister();
            File source = new File(file.getFullPath());
            // A read failure is printed and leaves the result null, so ReadDBFileTask does not
            // change savedRegion.
            try{ intKantonDataBase = serializer.read(Kanton.class, source);
            } catch (Exception e) {e.printStackTrace();}
        }else {
            try { msKanton = ReadFile.readXMLFile(context, fileName,cached); } catch (Exception e) {e.printStackTrace();}
            try { msGrenzen = ReadFile.readGPXFile(context, cached); } catch (Exception e) {e.printStackTrace();}
        }
        return intKantonDataBase;
    }
    /** Löscht alles im App-Verzeichnis ausser lib, files und shared_prefs */
    public void clearApplicationData() {
        // The app's data directory is taken as the parent of the cache directory; every top-level
        // entry except lib, files and shared_prefs is handed to deleteDir.
        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    if (!fileName.equals("files")) {
                        if (!fileName.equals("shared_prefs")) {
                            deleteDir(new File(applicationDirectory, fileName));
                        }
                    }
                }
            }
        }
    }
    /**
     * Deletes depth-first because File.delete removes only empty directories. It stops at the
     * first child that cannot be deleted and returns false, leaving the remaining entries in
     * place. A plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) return false;
            }
        }
        return dir.delete();
    }
    /** @Params <br>
     * <code><u>left, top, right, bottom</u> margins as numeric values in dp.</code>
     */
    private void setMarginsInDp(View view, int left, int top, int right, int bottom) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.setMargins(
                convertDpToPx(left, metrics),
                convertDpToPx(top, metrics),
                convertDpToPx(right, metrics),
                convertDpToPx(bottom, metrics));
        view.setLayoutParams(mlp);
        view.requestLayout();
    }
    /**
     * Rounds the scaled value to whole pixels: 10 dp at a density of 2.625 gives 26.25, which
     * rounds to 26 px.
     */
    private int convertDpToPx(int dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
    /**
     * Needs msKanton to be loaded, because the list is built from getJANamenArray. The search view
     * and the list start disabled; the person search menu item switches them on.
     */
    private void setupPersonSearchView() {
        mSearchPersonView = findViewById(R.id.person_search_view);
        mSearchPersonView.setEnabled(false);
        mSearchPersonView.setIconifiedByDefault(false);
        mSearchPersonView.setSubmitButtonEnabled(false);
        mSearchPersonView.setQueryHint(getString(R.string.search_hint_person));
        mPersonListView = findViewById(R.id.person_list_view);
        mPersonAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, msKanton.getJANamenArray());
        mPersonListView.setAdapter(mPersonAdapter);
        mPersonListView.setTextFilterEnabled(true);
        mPersonListView.setEnabled(false);
        final Filter filter = mPersonAdapter.getFilter();
        // With more than six names, the list height is fixed at 6.75 item heights: a measured item
        // of 48 px gives 324 px, showing six rows and part of a seventh. With six or fewer
        // entries, the height from the layout is kept.
        if (mPersonAdapter.getCount() > 6) {
            View listItem = mPersonListView.getAdapter().getView(0, null, mPersonListView);
            listItem.measure(0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(listItem.getMeasuredHeight() * 6.75));
            mPersonListView.setLayoutParams(params);
            setMarginsInDp(mPersonListView, 10, 0, 10, 0);
        }
        mSearchPersonView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query removes the filter so the full list comes back; any other text
                // narrows the list with ArrayAdapter's default filter, which keeps items whose
                // text or one of whose words starts with the query.
                if (TextUtils.isEmpty(newText))
                    filter.filter(null);
                else
                    filter.filter(newText);
                return true;
            }
        });
    }
    /**
     * Unlike the person list, the entries come from the array_revier resource rather than from the
     * loaded data, so this search works before msKanton is loaded.
     */
    private void setupRevierSearchView() {
        mSearchRevierView = findViewById(R.id.revier_search_view);
        mSearchRevierView.setEnabled(false);
        mSearchRevierView.setIconifiedByDefault(false);
        mSearchRevierView.setSubmitButtonEnabled(false);
        mSearchRevierView.setQueryHint(getString(R.string.search_hint_revier));
        mRevierListView = findViewById(R.id.revier_list_view);
        List<String> completeString = new ArrayList<>();
        String[] firstArray = getResources().getStringArray(R.array.array_revier);
        completeString.addAll(Arrays.asList(firstArray));
        mRevierAdapter = new ArrayAdapter<> (this, android.R.layout.simple_list_item_1, completeString);
        mRevierListView.setAdapter(mRevierAdapter);
        mRevierListView.setTextFilterEnabled(true);
        mRevierListView.setEnabled(false);
        final Filter filter = mRevierAdapter.getFilter();
        if (mRevierAdapter.getCount() > 6) {
            View _listItem = mRevierListView.getAdapter().getView(0, null, mRevierListView);
            _listItem.measure(0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(_listItem.getMeasuredHeight() * 6.75));
            mRevierListView.setLayoutParams(params);
            setMarginsInDp(mRevierListView, 10, 0, 10, 0);
        }
        mSearchRevierView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                if (TextUtils.isEmpty(newText))
                    filter.filter(null);
                else
                    filter.filter(newText);
                return true;
            }
        });
    }

    /**
     * Building the menu also wires both search views and creates TBM, so searching, toolbar
     * updates and the menu actions all depend on this having run; TBM is null before, which is why
     * other callers test it.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu, menu); // Inflate the menu; this adds items to the action bar if it is present.
        saveItem = menu.findItem(R.id.action_save);
        deleteItem = menu.findItem(R.id.action_delete);
        gMapsItem = menu.findItem(R.id.action_gmaps);
        searchPersonItem = menu.findItem(R.id.action_search_person);
        searchRevierItem = menu.findItem(R.id.action_search_revier);
        // Called for its side effect of loading missing data: setupPersonSearchView below reads
        // msKanton.
        isDataLoaded();

        setupPersonSearchView();
        // The query EditText inside each SearchView is found through the platform id
        // search_src_text, so setText on it writes into the visible query field.
        final int personSearchText = mSearchPersonView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        searchPersonText = mSearchPersonView.findViewById(personSearchText);
        mPersonListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        // The item text is copied into the query, and the part before the first
                        // space becomes the search name: "Abc Def" searches "Abc". A text without
                        // a space gives index -1, and substring(0, -1) then throws
                        // StringIndexOutOfBoundsException.
                        searchPersonText.setText(parent.getAdapter().getItem(position).toString());
                        int firstOccurance = firstOccuranceChar(parent.getAdapter().getItem(position).toString() ," ");
                        final String SearchName = parent.getAdapter().getItem(position).toString().substring(0, firstOccurance);
                        OFT.SearchPerson(mContext, SearchName);
                    }
                });
        // Search Revier View
        setupRevierSearchView();
        final int revierSearchText = mSearchRevierView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        searchRevierText = mSearchRevierView.findViewById(revierSearchText);
        mRevierListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                // The part after the first space is searched: "12 Abc" gives "Abc". Without a
                // space, the index is -1 and substring(0) keeps the whole text. The true flag is
                // passed through to OFT.StartSearch.
                searchRevierText.setText(arg0.getAdapter().getItem(arg2).toString());
                final String _rName = arg0.getAdapter().getItem(arg2).toString();
                int init = firstOccuranceChar(_rName ," ");
                String RevierName =  _rName.substring(init+1, _rName.length());
                OFT.StartSearch(mContext,RevierName , true);
            }
        });
        // The toolbar manager gets the five menu items; the page listener, refreshUI, the touch
        // listener and the offline paths call setToolBar on it with the current flags.
        TBM = new ToolBarManager(mContext, searchRevierItem,searchPersonItem,saveItem,deleteItem,gMapsItem);
        TBM.setToolBar(isGPS_ON(mContext), isDataLoaded(), isRegionFileExisting(mContext), isValueInPositionField(mContext), false);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        if (id == R.id.action_delete) {
            OFT.deleteRegion(mContext, savedRegion);
            return true;
        }

        if (id == R.id.action_save) {
            OFT.saveRegion(mContext, savedRegion);
            return true;
        }
        // Acts only in offline mode: it opens a directions link to the tapped Position. Both catch
        // blocks show the same toast. In online mode the item does nothing but is still reported
        // as handled.
        if (id == R.id.action_gmaps) {
            if (!mActivity.isGPS_ON(mActivity) && mActivity.Position != null) {
                String geo = "http://maps.google.com/maps?daddr=" + Double.toString(mActivity.Position.getLatitude()) + "," + Double.toString(mActivity.Position.getLongitude());
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
                    startActivity(intent);
                } catch(ActivityNotFoundException ex){
                    Toast.makeText(mContext, "Google Maps ist nicht installiert", Toast.LENGTH_LONG).show();
                } catch(Exception e) {
                    Toast.makeText(mContext, "Google Maps ist nicht installiert", Toast.LENGTH_LONG).show();
                }
            }
            return true;
        }
        // Each search toggle hides the other search view and its list whatever their state, so at
        // most one search is visible at a time, and the keyboard opens only for the search being
        // shown.
        if (id == R.id.action_search_person) {
            if (mSearchPersonView.isEnabled()) {
                mSearchPersonView.setEnabled(false);
                mSearchPersonView.setVisibility(View.GONE);
                mSearchPersonView.setIconifiedByDefault(true);
                mSearchPersonView.setIconified(true);
                mSearchPersonView.setFocusable(false);
                mPersonListView.setEnabled(false);
                mPersonListView.setVisibility(View.GONE);

                mSearchRevierView.setEnabled(false);
                mSearchRevierView.setVisibility(View.GONE);
                mSearchRevierView.setIconifiedByDefault(true);
                mSearchRevierView.setIconified(true);
                mSearchRevierView.setFocusable(false);
                mRevierListView.setEnabled(false);
                mRevierListView.setVisibility(View.GONE);
            } else {

                mSearchPersonView.setEnabled(true);
                mSearchPersonView.setVisibility(View.VISIBLE);
                mSearchPersonView.setIconifiedByDefault(false);
                mSearchPersonView.setIconified(false);
                mSearchPersonView.setFocusable(true);
                mPersonListView.setEnabled(true);
                mPersonListView.setVisibility(View.VISIBLE);

                mSearchRevierView.setEnabled(false);
                mSearchRevierView.setVisibility(View.GONE);
                mSearchRevierView.setIconifiedByDefault(true);
                mSearchRevierView.setIconified(true);
                mSearchRevierView.setFocusable(false);
                mRevierListView.setEnabled(false);
                mRevierListView.setVisibility(View.GONE);

                MyUtils.showKeyboard(mContext, searchPersonText, true);
            }
            return true;
        }

        // Mirror image of the person toggle above, with the two views swapped.
        if (id == R.id.action_search_revier) {
            if (mSearchRevierView.isEnabled()) {
                mSearchRevierView.setEnabled(false);
                mSearchRevierView.setVisibility(View.GONE);
                mSearchRevierView.setIconifiedByDefault(true);
                mSearchRevierView.setIconified(true);
                mSearchRevierView.setFocusable(false);
                mRevierListView.setEnabled(false);
                mRevierListView.setVisibility(View.GONE);

                mSearchPersonView.setEnabled(false);
                mSearchPersonView.setVisibility(View.GONE);
                mSearchPersonView.setIconifiedByDefault(true);
                mSearchPersonView.setIconified(true);
                mSearchPersonView.setFocusable(false);
                mPersonListView.setEnabled(false);
                mPersonListView.setVisibility(View.GONE);
            } else {

                mSearchRevierView.setEnabled(true);
                mSearchRevierView.setVisibility(View.VISIBLE);
                mSearchRevierView.setIconifiedByDefault(false);
                mSearchRevierView.setIconified(false);
                mSearchRevierView.setFocusable(true);
                mRevierListView.setEnabled(true);
                mRevierListView.setVisibility(View.VISIBLE);

                mSearchPersonView.setEnabled(false);
                mSearchPersonView.setVisibility(View.GONE);
                mSearchPersonView.setIconifiedByDefault(true);
                mSearchPersonView.setIconified(true);
                mSearchPersonView.setFocusable(false);
                mPersonListView.setEnabled(false);
                mPersonListView.setVisibility(View.GONE);

                MyUtils.showKeyboard(mContext, searchRevierText, true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * PackageManager.getLaunchIntentForPackage returns null when the package has no launcher
     * activity.
     */
    private Intent getLauncherIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Posts notification 1001. Tapping it opens the app through its launch intent, and
     * FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 1001 while refreshing its
     * extras. The notification is ongoing, so it can't be swiped away, and auto-cancel removes it
     * once it has been tapped.
     */
    void notifyme(String from) {
        Intent resultIntent = new Intent(mContext, MainActivity.class);
        int mNotificationId = 1001;
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent launchIntent = PendingIntent.getActivity(mContext, mNotificationId, getLauncherIntent(mContext), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

        mBuilder.setSmallIcon(R.drawable.gpssms);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ag_jagdaufsicht));
        mBuilder.setContentTitle(getString(R.string.contentTitle));
        mBuilder.setTicker(getString(R.string.Ticker));
        mBuilder.setContentText(getString(R.string.contentText));
        mBuilder.setSubText(getString(R.string.subText));
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        // The pattern {0, 5000} means no delay, then 5000 ms of vibration.
        mBuilder.setVibrate(new long[]{0, 5000});
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setOngoing(true);

        mBuilder.setContentIntent(launchIntent);
        // Pass the Notification to the NotificationManager:
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Shows a confirmation dialog; only OK places the call through ACTION_CALL. From API 23 the
     * call starts only if CALL_PHONE has been granted; otherwise the dialog just closes without a
     * message.
     */
    public void callPhoneNumber(String number, ImageButton imageButton, boolean mobil) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.confirmtitletel);
        builder.setMessage(getString(R.string.confirmtexttel)).
                setIcon(R.drawable.question).setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + number));

                if (Build.VERSION.SDK_INT >= 23) {
                    int permissionCheck = checkSelfPermission(Manifest.permission.CALL_PHONE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }
                } else {
                    startActivity(callIntent);
                }
                dialog.cancel();
            }
        }).setNegativeButton(R.string.nobutton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    private boolean whatsappInstalledOrNot (String uri){
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Plus signs and spaces are removed before the number goes into the jid extra: "+12 345 67"
     * becomes "1234567". Without the app installed, a toast is shown and the store page for it is
     * opened instead.
     */
    private void sendWhatsApp(String sendto, String message) {
        boolean isWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp");
        if (isWhatsappInstalled) {
            String newPhoneNumber = sendto.replace("+", "").replace(" ","");
            String messsageToSend = message;
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, messsageToSend);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra("jid", newPhoneNumber + "@s.whatsapp.net");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(sendIntent);

        } else {
            Toast.makeText(getBaseContext(), getString(R.string.not_whatsapp_app), Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    /**
     * The message lists the timestamp, the intro text, the receiver line, the phone line and the
     * message text, then a map link with the location's decimal latitude and longitude. The
     * SimpleDateFormat has no explicit locale, so day and month names follow the default locale.
     */
    public void sendLocationSMS(String name, String phoneNumber, Location loc, final ImageButton imageButton) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d.MMMyyyy, HH:mm");
        String currentTimeStamp = dateFormat.format(Calendar.getInstance().getTime()).toString();
        String message = currentTimeStamp + "\n" +
                getString(R.string.accident_sms_intro)+
                "\n"+ getString(R.string.reciever) + name +
                "\n" + getString(R.string.telnr) + phoneNumber + "\n" + getString(R.string.accident_sms_message)+
                "\nhttp://maps.google.com/?q=" + Double.toString(loc.getLatitude()) +
                "," + Double.toString(loc.getLongitude());
        // let the user pick the app that sends the message
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sendIntent, mActivity.getResources().getText(R.string.send_to)));
    }

    /**
     * Click handler for a layout button. It calls only when a number is stored and does not
     * contain the marker; callPhoneNumber still asks for confirmation.
     */
    public void callJaMobile(View v) {

        if (JAMobile != null && !JAMobile.contains("unbestimmt")) {
            callPhoneNumber(JAMobile, JAImageButton3, true);
        }
    }

    public void callJaNetz(View v) {

        if (JANetz != null && !JANetz.contains("unbestimmt")) {
            callPhoneNumber(JANetz, JAImageButton3, false);
        }
    }

    public void sendJaSMS(View v) {

        // newLocation is preferred and Position is the fallback. The receiver name is read again
        // from slot 0 of the region chosen by UpdateUIMain, so regionIdx has to be a valid index
        // by then.
        if ( (newLocation != null) || (Position != null) ) {
            if (JAMobile != null && !JAMobile.contains("unbestimmt")) {
                Revier[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                JaName = mRevier[0].getJagdaufsicht();
                sendLocationSMS(JaName, JAMobile, (newLocation!=null?newLocation:Position), JAImageButton3);
            }
        }
    }

    /**
     * Same pattern as the main contact's handlers, using the STV1 mobile number; the result goes
     * through the confirmation dialog in callPhoneNumber.
     */
    public void callStv1Mobile(View v) {
        if (STV1Mobile != null && !STV1Mobile.contains("unbestimmt")) {
            callPhoneNumber(STV1Mobile, STV1ImageButton03, true);
        }
    }

    public void callStv1Netz(View v) {
        if (STV1Netz != null && !STV1Netz.contains("unbestimmt")) {
            callPhoneNumber(STV1Netz, STV1ImageButton03, false);
        }
    }

    /**
     * Like sendJaSMS, but with the name from getJagdaufsichtStv1 of slot 0 and the STV1 mobile
     * number.
     */
    public void sendStv1SMS(View v) {
        if ( (newLocation != null) || (Position != null) ) {
            if (STV1Mobile != null && !STV1Mobile.contains("unbestimmt")) {
                Revier[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                Stv1Name = mRevier[0].getJagdaufsichtStv1();
                sendLocationSMS(Stv1Name, STV1Mobile, (newLocation!=null?newLocation:Position), STV1ImageButton03);
            }
        }
    }

    /**
     * Same pattern for the STV2 mobile number of slot 0.
     */
    public void callStv2Mobile(View v) {
        if (STV2Mobile != null && !STV2Mobile.contains("unbestimmt")) {
            callPhoneNumber(STV2Mobile, STV2ImageButton03, true);
        }
    }

    public void callStv2Netz(View v) {
        if (STV2Netz != null && !STV2Netz.contains("unbestimmt")) {
            callPhoneNumber(STV2Netz, STV2ImageButton03, false);
        }
    }

    /**
     * Like sendJaSMS, but with the STV2 name and mobile number of slot 0.
     */
    public void sendStv2SMS(View v) {
        if ( (newLocation != null) || (Position != null) ) {
            if (STV2Mobile != null && !STV2Mobile.contains("unbestimmt")) {
                Revier[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                Stv2Name = mRevier[0].getJagdaufsichtStv2();
                sendLocationSMS(Stv2Name, STV2Mobile, (newLocation!=null?newLocation:Position), STV2ImageButton03);
            }
        }
    }

    /**
     * The handlers for neighbour 1 use phone fields that UpdateUINeighbor1 filled from slot 1.
     */
    public void callNBR1JaMobile(View v) {
        if (NBR1JAMobile != null && !NBR1JAMobile.contains("unbestimmt")) {
            callPhoneNumber(NBR1JAMobile, NBR1JAImageButton3, true);
        }
    }

    public void callNBR1JaNetz(View v) {
        if (NBR1JANetz != null && !NBR1JANetz.contains("unbestimmt")) {
            callPhoneNumber(NBR1JANetz, NBR1JAImageButton3, false);
        }
    }

    /**
     * The name comes from slot 1 of the region at the field regionIdx, which UpdateUIMain set; the
     * local index computed in UpdateUINeighbor1 is not used here.
     */
    public void sendNBR1JaSMS(View v) {

        if ( (newLocation != null) || (Position != null) ) {
            if (NBR1JAMobile != null && !NBR1JAMobile.contains("unbestimmt")) {
                Revier[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                NBR1JaName = mRevier[1].getJagdaufsicht();
                sendLocationSMS(NBR1JaName, NBR1JAMobile, (newLocation!=null?newLocation:Position), NBR1JAImageButton3);
            }
        }
    }

    /**
     * Same check for neighbour 1's STV mobile number, taken from slot 1 by UpdateUINeighbor1.
     */
    public void callNBR1StvMobile(View v) {
        if (NBR1STVMobile != null && !NBR1STVMobile.contains("unbestimmt")) {
            callPhoneNumber(NBR1STVMobile, NBR1STVImageButton03, true);
        }
    }

    public void callNBR1StvNetz(View v) {
        if (NBR1STVNetz != null && !NBR1STVNetz.contains("unbestimmt")) {
            callPhoneNumber(NBR1STVNetz, NBR1STVImageButton03, false);
        }
    }

    /**
     * Uses getJagdaufsichtStv1 of slot 1 for the receiver name and neighbour 1's STV mobile
     * number.
     */
    public void sendNBR1StvSMS(View v) {
        if ( (newLocation != null) || (Position != null) ) {
            if (NBR1STVMobile != null && !NBR1STVMobile.contains("unbestimmt")) {
                Revier[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                NBR1Stv1Name = mRevier[1].getJagdaufsichtStv1();
                sendLocationSMS(NBR1Stv1Name, NBR1STVMobile, (newLocation != null ? newLocation : Position), NBR1STVImageButton03);
            }
        }
    }

    /**
     * The handlers for neighbour 2 mirror those for neighbour 1, using slot 2 and the fields
     * filled by UpdateUINeighbor2.
     */
    public void callNBR2JaMobile(View v) {
        if (NBR2JAMobile != null && !NBR2JAMobile.contains("unbestimmt")) {
            callPhoneNumber(NBR2JAMobile, NBR2JAImageButton3, true);
        }
    }

    public void callNBR2JaNetz(View v) {
        if (NBR2JANetz != null && !NBR2JANetz.contains("unbestimmt")) {
            callPhoneNumber(NBR2JANetz, NBR2JAImageButton3, false);
        }
    }

    /**
     * The name comes from slot 2 of the region at the field regionIdx set by UpdateUIMain.
     */
    public void sendNBR2JaSMS(View v) {

        if ( (newLocation != null) || (Position != null) ) {
            if (NBR2JAMobile != null && !NBR2JAMobile.contains("unbestimmt")) {
                Revier[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                NBR2JaName = mRevier[2].getJagdaufsicht();
                sendLocationSMS(NBR2JaName, NBR2JAMobile, (newLocation!=null?newLocation:Position), NBR2JAImageButton3);
            }
        }
    }

    /**
     * Same check for neighbour 2's STV mobile number.
     */
    public void callNBR2StvMobile(View v) {
        if (NBR2STVMobile != null && !NBR2STVMobile.contains("unbestimmt")) {
            callPhoneNumber(NBR2STVMobile, NBR2STVImageButton03, true);
        }
    }

    public void callNBR2StvNetz(View v) {
        if (NBR2STVNetz != null && !NBR2STVNetz.contains("unbestimmt")) {
            callPhoneNumber(NBR2STVNetz, NBR2STVImageButton03, false);
        }
    }

    /**
     * Uses getJagdaufsichtStv1 of slot 2 and neighbour 2's STV mobile number.
     */
    public void sendNBR2StvSMS(View v) {
        if ( (newLocation != null) || (Position != null) ) {
            if (NBR2STVMobile != null && !NBR2STVMobile.contains("unbestimmt")) {
                Revier[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                NBR2Stv1Name = mRevier[2].getJagdaufsichtStv1();
                sendLocationSMS(NBR2Stv1Name, NBR2STVMobile, (newLocation != null ? newLocation : Position), NBR2STVImageButton03);
            }
        }
    }

    /**
     * Does nothing without a fix, loaded data and a map. Otherwise it rebuilds the map from
     * scratch: clears it, hides the elevation icon and distance texts, draws the outline, replaces
     * the neighbour evaluation, updates the toolbar, hides the offline checkboxes and writes the
     * coordinate and accuracy texts. It then starts an elevation request and, while
     * getAddressTaskIsRunning is set, a new address lookup. An exception along the way is printed
     * and leaves the UI partly updated.
     */
    public void refreshUI() {
        if ( (newLocation != null) && (isDataLoaded()) ) {
            if (mMap != null) {
                try {
                    mMap.clear();

                    // Disable elevation icon
                    deltaElevationAtoB.setVisibility(View.INVISIBLE);

                    // Clear delta elevation text
                    tvElevation.setText("");

                    // Clear distance text
                    tvDistance.setText("");

                    // Add the Polylines
                    PolylineOptions polyline = MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon());
                    mMap.addPolyline(polyline);

                    // The previous evaluation's tasks are cancelled before the new one starts, so
                    // only one evaluation is active at a time.
                    clearNeighbors();
                    neighbors = new EvaluateNeighbor(mActivity, mContext, newLocation.getLatitude(), newLocation.getLongitude());

                    if (TBM != null)
                        TBM.setToolBar(isGPS_ON(mContext), isDataLoaded(), isRegionFileExisting(mContext), isValueInPositionField(mContext), false);

                    checkBoxAlleReviere.setVisibility(View.INVISIBLE);
                    checkBoxScreenPosition.setVisibility(View.INVISIBLE);
                    checkBoxEnter.setVisibility(View.INVISIBLE);
                    sendButton.setClickable(true);
                    sendButton.clearAnimation();
                    mAccuracy.clearAnimation();
                    mElevation.clearAnimation();
                    String geogLocalized = "";
                    // Same priority as in the location callback: grid coordinates when CH1903 is
                    // set, else degree-minute-second text, else decimal degrees.
                    if (CH1903) {
                        geogLocalized = MU.getLocalizedCoordinateString(mContext, ch1903Position);
                        CSB.setText(sendButton, geogLocalized);
                    } else if (WGS84DMS) {
                        geogLocalized = MU.getLocalizedCoordinateDMSString(mContext, newLocation);
                        CSB.setText(sendButton, geogLocalized);
                    } else {
                        geogLocalized = MU.getLocalizedCoordinateString(mContext, newLocation);
                        CSB.setText(sendButton, geogLocalized);
                    }
                    sendButton.setLongClickable(true);
                    CSB.setText(mAccuracy, getString(R.string.accuracy) + " " + MU.round(newLocation.getAccuracy()) + " m");
                    // Get ELEVATION ...
                    String GOOGLE_ELEVATION_REQUEST_FORMAT = "https://maps.googleapis.com/maps/api/elevation/xml?locations=" +
                            String.valueOf(newLocation.getLatitude()) + "," + String.valueOf(newLocation.getLongitude()) +
                            "&key=YOUR_API_KEY";
                    GetElevationFromGoogleMaps mRet = new GetElevationFromGoogleMaps();
                    mRet.execute(GOOGLE_ELEVATION_REQUEST_FORMAT);


                    // The new task is stored before execute, so the field check at the start of
                    // doInBackground finds this instance.
                    if (getAddressTaskIsRunning) {
                        getAddressTask = new GetAddressTask(this);
                        getAddressTask.execute(newLocation);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Factory for callers outside this class. The returned task is neither started nor stored in
     * the getAddressTask field, so its doInBackground check sees whatever that field holds at the
     * time.
     */
    public GetAddressTask getAddressTask(Context ctx) {
        return new GetAddressTask(ctx);
    }
    /**
     * i indexes msGrenzen's border list; Grenzen2Region maps that border's number to an index in
     * msKanton's region list, which is kept in regionIdx for the SMS handlers. Slot 0 of that
     * region fills the main fields. A value containing "unbestimmt" turns its label red with the
     * unknown text, or greys out and disables its buttons. Finally the outline and border i are
     * drawn in red. Synchronized on the activity together with the two neighbour updates.
     */
    public synchronized void UpdateUIMain(int i)
    {
    	// The offline checkboxes show only when isGPS_ON reports false, the same rule the
    	// neighbour updates apply.
    	if (isGPS_ON(mContext))
    	{
    		checkBoxAlleReviere.setVisibility(View.INVISIBLE);
    		checkBoxScreenPosition.setVisibility(View.INVISIBLE);
    		checkBoxEnter.setVisibility(View.INVISIBLE);
    	}
    	else
    	{   		    		
    		checkBoxAlleReviere.setVisibility(View.VISIBLE);
    		checkBoxScreenPosition.setVisibility(View.VISIBLE);
    		checkBoxEnter.setVisibility(View.VISIBLE);
    	}
		mActivityIndicator.setVisibility(View.GONE);
		
		regionIdx = MU.Grenzen2Region(msGrenzen.getGrenzeList().get(i).getRevNummer(), msKanton);
		
        mReviername.setTextColor(Color.GREEN);
        mReviername.setText(msKanton.getRegionList().get(regionIdx).getReviere()[0].getName());
        mReviernummer.setTextColor(Color.GREEN);
        mReviernummer.setText(msKanton.getRegionList().get(regionIdx).getReviere()[0].getNummer());
        
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[0].getJagdaufsicht().contains("unbestimmt"))
		{
			mJaName.setTextColor(Color.GREEN);
			mJaName.setText(msKanton.getRegionList().get(regionIdx).getReviere()[0].getJagdaufsicht());
		}
        else
        {
        	mJaName.setTextColor(Color.RED);
        	mJaName.setText(R.string.unknown);
        }
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[0].getJAMobile().contains("unbestimmt"))
        {
            JAMobile = msKanton.getRegionList().get(regionIdx).getReviere()[0].getJAMobile();
        	JAImageButton1.setImageDrawable(getResources().getDrawable(R.drawable.phone));
        	JAImageButton1.setEnabled(true);
        	JAImageButton3.setImageDrawable(getResources().getDrawable(R.drawable.gpssms));
        	JAImageButton3.setEnabled(true);
        }
        else
        {
        	JAMobile = msKanton.getRegionList().get(regionIdx).getReviere()[0].getJAMobile();
        	JAImageButton1.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
        	JAImageButton1.setEnabled(false);
        	JAImageButton3.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));
        	JAImageButton3.setEnabled(false);
        }
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[0].getJANetz().contains("unbestimmt"))
        {
            JANetz = msKanton.getRegionList().get(regionIdx).getReviere()[0].getJANetz();
        	JAImageButton2.setImageDrawable(getResources().getDrawable(R.drawable.telephony));
        	JAImageButton2.setEnabled(true);
        }
        else
        {
        	JANetz = msKanton.getRegionList().get(regionIdx).getReviere()[0].getJANetz();
        	JAImageButton2.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
        	JAImageButton2.setEnabled(false);	
        }
        
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[0].getJagdaufsichtStv1().contains("unbestimmt"))
        {
			mStv1Name.setTextColor(Color.GREEN);
			mStv1Name.setText(msKanton.getRegionList().get(regionIdx).getReviere()[0].getJagdaufsichtStv1());
        }
        else
        {
        	mStv1Name.setTextColor(Color.RED);
        	mStv1Name.setText(R.string.unknown);
        }                        
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[0].getSTV1Mobile().contains("unbestimmt"))
        {
			STV1Mobile = msKanton.getRegionList().get(regionIdx).getReviere()[0].getSTV1Mobile();
        	STV1ImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phone));
        	STV1ImageButton01.setEnabled(true);
        	STV1ImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssms));
        	STV1ImageButton03.setEnabled(true);
        }
        else
        {
        	STV1Mobile = msKanton.getRegionList().get(regionIdx).getReviere()[0].getSTV1Mobile();
        	STV1ImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
        	STV1ImageButton01.setEnabled(false);
        	STV1ImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));
        	STV1ImageButton03.setEnabled(false);
        }
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[0].getSTV1Netz().contains("unbestimmt"))
        {
			STV1Netz = msKanton.getRegionList().get(regionIdx).getReviere()[0].getSTV1Netz();
        	STV1ImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephony));
        	STV1ImageButton02.setEnabled(true);
        }
        else
        {
        	STV1Netz = msKanton.getRegionList().get(regionIdx).getReviere()[0].getSTV1Netz();
        	STV1ImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
        	STV1ImageButton02.setEnabled(false);	
        }
        
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[0].getJagdaufsichtStv2().contains("unbestimmt"))
        {
			mStv2Name.setTextColor(Color.GREEN);
			mStv2Name.setText(msKanton.getRegionList().get(regionIdx).getReviere()[0].getJagdaufsichtStv2());
        }
        else
        {
        	mStv2Name.setTextColor(Color.RED);
        	mStv2Name.setText(R.string.unknown);
        }                        
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[0].getSTV2Mobile().contains("unbestimmt"))
        {
			STV2Mobile = msKanton.getRegionList().get(regionIdx).getReviere()[0].getSTV2Mobile();
        	STV2ImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phone));
        	STV2ImageButton01.setEnabled(true);
        	STV2ImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssms));
        	STV2ImageButton03.setEnabled(true);
        }
        else
        {
        	STV2Mobile = msKanton.getRegionList().get(regionIdx).getReviere()[0].getSTV2Mobile();
        	STV2ImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
        	STV2ImageButton01.setEnabled(false);
        	STV2ImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));
        	STV2ImageButton03.setEnabled(false);
        }
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[0].getSTV2Netz().contains("unbestimmt"))
        {
			STV2Netz = msKanton.getRegionList().get(regionIdx).getReviere()[0].getSTV2Netz();
        	STV2ImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephony));
        	STV2ImageButton02.setEnabled(true);
        }
        else
        {
        	STV2Netz = msKanton.getRegionList().get(regionIdx).getReviere()[0].getSTV2Netz();
        	STV2ImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
        	STV2ImageButton02.setEnabled(false);	
        }
        
        // Without a map the fields are still filled, but no outline and no border are drawn.
        if (mMap != null)
        {
        	mMap.addPolyline(MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon()));
        	// Set Border Area Name
            MU.AddMarkerAndBorder(MainActivity.this, this, msKanton, msGrenzen.getGrenzeList().get(i).getRevArea(), msKanton.getRegionList().get(regionIdx).getReviere()[0].getName(), msGrenzen.getGrenzeList().get(i).getKoordinaten().getPolygonPtList(), Color.RED);
        }    	
    }
    
    /**
     * Same pattern for slot 1 of the region found for border i. regionIdx is a local variable
     * here, so the field used by the SMS handlers stays as UpdateUIMain set it. The neighbour's
     * border is drawn in blue only when its number is not exactly "unbestimmt"; Region2Grenzen
     * maps that number back to a border index.
     */
    public synchronized void UpdateUINeighbor1(int i)
    {
    	if (isGPS_ON(mContext))
    	{
    		checkBoxAlleReviere.setVisibility(View.INVISIBLE);
    		checkBoxScreenPosition.setVisibility(View.INVISIBLE);
    		checkBoxEnter.setVisibility(View.INVISIBLE);
    	}
    	else
    	{   		    		
    		checkBoxAlleReviere.setVisibility(View.VISIBLE);
    		checkBoxScreenPosition.setVisibility(View.VISIBLE);
    		checkBoxEnter.setVisibility(View.VISIBLE);
    	}
    	
    	int regionIdx = MU.Grenzen2Region(msGrenzen.getGrenzeList().get(i).getRevNummer(), msKanton);
    	
        // Unlike slot 0, the name and number of a neighbour are also tested for the marker, so a
        // missing neighbour shows red unknown text.
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[1].getName().contains("unbestimmt"))
		{
            mNBR1Reviername.setTextColor(Color.GREEN);
            mNBR1Reviername.setText(msKanton.getRegionList().get(regionIdx).getReviere()[1].getName());
        }
        else
        {
        	mNBR1Reviername.setTextColor(Color.RED);
            mNBR1Reviername.setText(R.string.unknown);
        }
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[1].getNummer().contains("unbestimmt"))
		{
            mNBR1Reviernummer.setTextColor(Color.GREEN);
            mNBR1Reviernummer.setText(msKanton.getRegionList().get(regionIdx).getReviere()[1].getNummer());
        }
        else
        {
        	mNBR1Reviernummer.setTextColor(Color.RED);
            mNBR1Reviernummer.setText(R.string.unknown);
        }
        
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[1].getJagdaufsicht().contains("unbestimmt"))
		{
            mNBR1JaName.setTextColor(Color.GREEN);
            mNBR1JaName.setText(msKanton.getRegionList().get(regionIdx).getReviere()[1].getJagdaufsicht());
        }
        else
        {
        	mNBR1JaName.setTextColor(Color.RED);
            mNBR1JaName.setText(R.string.unknown);
        }
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[1].getJAMobile().contains("unbestimmt"))
		{
			NBR1JAMobile = msKanton.getRegionList().get(regionIdx).getReviere()[1].getJAMobile();
			NBR1JAImageButton1.setImageDrawable(getResources().getDrawable(R.drawable.phone));
			NBR1JAImageButton1.setEnabled(true);
			NBR1JAImageButton3.setImageDrawable(getResources().getDrawable(R.drawable.gpssms));
			NBR1JAImageButton3.setEnabled(true);
        }
        else
        {
        	NBR1JAMobile = msKanton.getRegionList().get(regionIdx).getReviere()[1].getJAMobile();
        	NBR1JAImageButton1.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
        	NBR1JAImageButton1.setEnabled(false);
        	NBR1JAImageButton3.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));
        	NBR1JAImageButton3.setEnabled(false);
        }
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[1].getJANetz().contains("unbestimmt"))
		{
			NBR1JANetz = msKanton.getRegionList().get(regionIdx).getReviere()[1].getJANetz();
			NBR1JAImageButton2.setImageDrawable(getResources().getDrawable(R.drawable.telephony));
			NBR1JAImageButton2.setEnabled(true);
        }
        else
        {
        	NBR1JANetz = msKanton.getRegionList().get(regionIdx).getReviere()[1].getJANetz();
        	NBR1JAImageButton2.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
        	NBR1JAImageButton2.setEnabled(false);	
        }
                 
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[1].getJagdaufsichtStv1().contains("unbestimmt"))
		{
            mNBR1StvName.setTextColor(Color.GREEN);
            mNBR1StvName.setText(msKanton.getRegionList().get(regionIdx).getReviere()[1].getJagdaufsichtStv1());
        }
        else
        {
        	mNBR1StvName.setTextColor(Color.RED);
            mNBR1StvName.setText(R.string.unknown);
        }        
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[1].getSTV1Mobile().contains("unbestimmt"))
		{
			NBR1STVMobile = msKanton.getRegionList().get(regionIdx).getReviere()[1].getSTV1Mobile();
			NBR1STVImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phone));
			NBR1STVImageButton01.setEnabled(true);
			NBR1STVImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssms));
			NBR1STVImageButton03.setEnabled(true);
        }
        else
        {
        	NBR1STVMobile = msKanton.getRegionList().get(regionIdx).getReviere()[1].getSTV1Mobile();
        	NBR1STVImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
        	NBR1STVImageButton01.setEnabled(false);
        	NBR1STVImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));
        	NBR1STVImageButton03.setEnabled(false);
        }
        if (!msKanton.getRegionList().get(regionIdx).getReviere()[1].getSTV1Netz().contains("unbestimmt"))
		{
			NBR1STVNetz = msKanton.getRegionList().get(regionIdx).getReviere()[1].getSTV1Netz();
			NBR1STVImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephony));
			NBR1STVImageButton02.setEnabled(true);
        }
        else
        {
        	NBR1STVNetz = msKanton.getRegionList().get(regionIdx).getReviere()[1].getSTV1Netz();
        	NBR1STVImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
        	NBR1STVImageButton02.setEnabled(false);	
        }
        
        // Set Border Area Name
		if (!msKanton.getRegionList().get(regionIdx).getReviere()[1].getNummer().equals("unbestimmt"))
		{   						
			int borderIdx = MU.Region2Grenzen(msKanton.getRegionList().get(regionIdx).getReviere()[1].getNummer(), msGrenzen);
            MU.AddMarkerAndBorder(MainActivity.this, this, msKanton, msGrenzen.getGrenzeList().get(borderIdx).getRevArea(), msKanton.getRegionList().get(regionIdx).getReviere()[1].getName(), msGrenzen.getGrenzeList().get(borderIdx).getKoordinaten().getPolygonPtList(), Color.BLUE);
		}       	
    }

	/**
	 * Same as UpdateUINeighbor1, but for slot 2 of the region found for border nbrNumber; the
	 * matching border is also drawn in blue.
	 */
	public synchronized void UpdateUINeighbor2(int nbrNumber)
	{
		if(isGPS_ON(mContext)) {
			checkBoxAlleReviere.setVisibility(View.INVISIBLE);
			checkBoxScreenPosition.setVisibility(View.INVISIBLE);
			checkBoxEnter.setVisibility(View.INVISIBLE);
		}
		else
		{
			checkBoxAlleReviere.setVisibility(View.VISIBLE);
			checkBoxScreenPosition.setVisibility(View.VISIBLE);
			checkBoxEnter.setVisibility(View.VISIBLE);
		}

		int regionIdx = MU.Grenzen2Region(msGrenzen.getGrenzeList().get(nbrNumber).getRevNummer(),msKanton);

		if (!msKanton.getRegionList().get(regionIdx).getReviere()[2].getName().contains("unbestimmt")) {
			mNBR2Reviername.setTextColor(Color.GREEN);
			mNBR2Reviername.setText(msKanton.getRegionList().get(regionIdx).getReviere()[2].getName());
		}else {
			mNBR2Reviername.setTextColor(Color.RED);
			mNBR2Reviername.setText(R.string.unknown);
		}
		if (!msKanton.getRegionList().get(regionIdx).getReviere()[2].getNummer().contains("unbestimmt")) {
			mNBR2Reviernummer.setTextColor(Color.GREEN);
			mNBR2Reviernummer.setText(msKanton.getRegionList().get(regionIdx).getReviere()[2].getNummer());
		}else
		{
			mNBR2Reviernummer.setTextColor(Color.RED);
			mNBR2Reviernummer.setText(R.string.unknown);
		}
		if (!msKanton.getRegionList().get(regionIdx).getReviere()[2].getJagdaufsicht().contains("unbestimmt")) {
			mNBR2JaName.setTextColor(Color.GREEN);
			mNBR2JaName.setText(msKanton.getRegionList().get(regionIdx).getReviere()[2].getJagdaufsicht());
		}
		else {
			mNBR2JaName.setTextColor(Color.RED);
			mNBR2JaName.setText(R.string.unknown);
		}

		if (!msKanton.getRegionList().get(regionIdx).getReviere()[2].getJAMobile().contains("unbestimmt")) {
			NBR2JAMobile=msKanton.getRegionList().get(regionIdx).getReviere()[2].getJAMobile();
			NBR2JAImageButton1.setImageDrawable(getResources().getDrawable(R.drawable.phone));
			NBR2JAImageButton1.setEnabled(true);
			NBR2JAImageButton3.setImageDrawable(getResources().getDrawable(R.drawable.gpssms));
			NBR2JAImageButton3.setEnabled(true);
		}
		else {
			NBR2JAMobile=msKanton.getRegionList().get(regionIdx).getReviere()[2].getJAMobile();
			NBR2JAImageButton1.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
			NBR2JAImageButton1.setEnabled(false);
			NBR2JAImageButton3.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));
			NBR2JAImageButton3.setEnabled(false);
		}
		if (!msKanton.getRegionList().get(regionIdx).getReviere()[2].getJANetz().contains("unbestimmt")) {
			NBR2JANetz=msKanton.getRegionList().get(regionIdx).getReviere()[2].getJANetz();
			NBR2JAImageButton2.setImageDrawable(getResources().getDrawable(R.drawable.telephony));
			NBR2JAImageButton2.setEnabled(true);
		}else {
			NBR2JANetz=msKanton.getRegionList().get(regionIdx).getReviere()[2].getJANetz();
			NBR2JAImageButton2.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
			NBR2JAImageButton2.setEnabled(false);
		}
		if (!msKanton.getRegionList().get(regionIdx).getReviere()[2].getJagdaufsichtStv1().contains("unbestimmt")) {
			mNBR2StvName.setTextColor(Color.GREEN);
			mNBR2StvName.setText(msKanton.getRegionList().get(regionIdx).getReviere()[2].getJagdaufsichtStv1());
		}else {
			mNBR2StvName.setTextColor(Color.RED);
			mNBR2StvName.setText(R.string.unknown);
		}
		if (!msKanton.getRegionList().get(regionIdx).getReviere()[2].getSTV1Mobile().contains("unbestimmt")) {
			NBR2STVMobile=msKanton.getRegionList().get(regionIdx).getReviere()[2].getSTV1Mobile();
			NBR2STVImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phone));
			NBR2STVImageButton01.setEnabled(true);
			NBR2STVImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssms));
			NBR2STVImageButton03.setEnabled(true);
		}else {
			NBR2STVMobile=msKanton.getRegionList().get(regionIdx).getReviere()[2].getSTV1Mobile();
			NBR2STVImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
			NBR2STVImageButton01.setEnabled(false);
			NBR2STVImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));
			NBR2STVImageButton03.setEnabled(false);
		}
		if (!msKanton.getRegionList().get(regionIdx).getReviere()[2].getSTV1Netz().contains("unbestimmt")) {
			NBR2STVNetz=msKanton.getRegionList().get(regionIdx).getReviere()[2].getSTV1Netz();
			NBR2STVImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephony));
			NBR2STVImageButton02.setEnabled(true);
		}else {
			NBR2STVNetz=msKanton.getRegionList().get(regionIdx).getReviere()[2].getSTV1Netz();
			NBR2STVImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
			NBR2STVImageButton02.setEnabled(false);
		}

		// The border is drawn only when slot 2 carries a number other than the exact marker text.
		if(!msKanton.getRegionList().get(regionIdx).getReviere()[2].getNummer().equals("unbestimmt")){
			int borderIdx = MU.Region2Grenzen(msKanton.getRegionList().get(regionIdx).getReviere()[2].getNummer(),msGrenzen);
			MU.AddMarkerAndBorder(this, this,msKanton,msGrenzen.getGrenzeList().get(borderIdx).getRevArea(),msKanton.getRegionList().get(regionIdx).getReviere()[2].getName(),msGrenzen.getGrenzeList().get(borderIdx).getKoordinaten().getPolygonPtList(), Color.BLUE);
		}
	}

	/**
	 * Switches to offline mode. It stops location updates, cancels pending address and database
	 * tasks, clears all contact fields, and then shows either the saved region or, if
	 * DisplaySolvorio is set, the canton outline.
	 */
	public void GoOffline(boolean DisplaySolvorio)
	{
		// The checked switch is the offline state that isGPS_ON tests, so all toolbar updates
		// below already see offline mode.
		switchOnlineOffline.setChecked(true);
		switchOnlineOffline.setSwitchTextAppearance(mContext,R.style.offline);

		sendButton.setClickable(false);
		sendButton.setLongClickable(false);
		CSB.setText(sendButton,R.string.offline);
		CSB.setText(mAccuracy,R.string.offline);
		CSB.setText(mElevation,R.string.offline);

		CSB.setText(mLatLngMap,R.string.offline);
		CSB.setText(mAccuracyMap,R.string.offline);

		// Updates are removed here as well, so no late fix can overwrite the offline view.
		isGPS=false;
			if (mFusedLocationClient != null) {
				mFusedLocationClient.removeLocationUpdates(locationCallback);
			}
		if (sendButton != null) {
			sendButton.clearAnimation();
		}
		if (mAccuracy != null) {
			mAccuracy.clearAnimation();
		}
		if (mElevation != null) {
			mElevation.clearAnimation();
		}
		if (mLatLngMap != null) {
			mLatLngMap.clearAnimation();
		}
		if (mAccuracyMap != null) {
			mAccuracyMap.clearAnimation();
		}
		if (mMap != null) {
			mMap.setOnMapClickListener(null);
			mMap.clear();
		}
		if (mapView != null) {
			mapView.invalidate();
		}


		if(checkBoxAlleReviere != null) { checkBoxAlleReviere.setVisibility(View.VISIBLE); checkBoxAlleReviere.setChecked(false);}
		if(checkBoxScreenPosition != null) { checkBoxScreenPosition.setVisibility(View.VISIBLE); checkBoxScreenPosition.setChecked(false);}
		if(checkBoxEnter != null) { checkBoxEnter.setVisibility(View.VISIBLE); checkBoxEnter.setChecked(false);}

		if(checkBoxDistance != null) { checkBoxDistance.setChecked(false);}
		if (mActivityIndicator != null) {
			mActivityIndicator.setVisibility(View.GONE);
		}
		if (mTouchIndicator != null) {
			mTouchIndicator.setVisibility(View.GONE);
		}
		if (mNeighborIndicator != null) {
			mNeighborIndicator.setVisibility(View.GONE);
		}

		if (mAddress != null) {
			mAddress.clearAnimation();
		}
		if (CSB != null) {
			if (isDataLoaded()) CSB.setText(mAddress, R.string.offline_search_ready);
			else CSB.setText(mAddress, R.string.revier_db_not_loaded);
			mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		// With newLocation null, refreshUI does nothing, the SMS handlers fall back to Position,
		// and elevation results no longer update a live fix.
		if(newLocation!=null)newLocation=null;
		if(getAddressTask != null) getAddressTask.cancel(true);
		getAddressTask=null;
		if(readDBFileTask != null) readDBFileTask.cancel(true);
		readDBFileTask=null;

		// Every stored contact value is cleared, so the null tests in the call and SMS handlers
		// block them until new data is shown.
		Reviername=null;
		Reviernummer=null;
		JaName=null;
		Stv1Name=null;
		Stv2Name=null;
		JAMobile=null;
		JANetz=null;
		STV1Mobile=null;
		STV1Netz=null;
		STV2Mobile=null;
		STV2Netz=null;
		NBR1JAMobile=null;
		NBR1JANetz=null;
		NBR1STVMobile=null;
		NBR1STVNetz=null;
		NBR2JAMobile=null;
		NBR2JANetz=null;
		NBR2STVMobile=null;
		NBR2STVNetz=null;

		// Labels and buttons of all three record areas go back to the red unknown state with
		// greyed-out, disabled buttons.
		clearMain();
		clearNBR1();
		clearNBR2();

		// A saved region takes precedence over the default canton overview
		if(isRegionFileExisting(this)){
			OFT.loadRegion(mContext, savedRegion, "region.xme");
		}else if (DisplaySolvorio) {
			if (mMap != null) {
				mMap.addPolyline(MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon()));
				mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(AARGAULATITUDE, AARGAULONGITUDE)));
				mMap.animateCamera(CameraUpdateFactory.zoomTo(9.0f));
			}
		}
		if(TBM != null) TBM.setToolBar(isGPS_ON(mContext),isDataLoaded(),isRegionFileExisting(mContext),isValueInPositionField(mContext),false);
		// These three views are used without null checks, so GoOffline expects them to exist when
		// it runs.
		tvDistance.setVisibility(View.INVISIBLE);
		tvDistance.setText("");
		tvElevation.setVisibility(View.INVISIBLE);
		tvElevation.setText("");
		deltaElevationAtoB.setVisibility(View.INVISIBLE);
	}

	/**
	 * Restarts location mode: it resets the reference fix, requests updates, clears the map and
	 * all record views, hides the offline controls and the search keyboard, and puts blinking
	 * placeholder texts on the coordinate, accuracy, elevation, address and map labels until the
	 * first fix and the first elevation and address results replace them.
	 */
	public void GoOnline() {
		switchOnlineOffline.setChecked(false);
		switchOnlineOffline.setSwitchTextAppearance(mContext,R.style.online);

		// With no reference fix, the first fix is accepted if its accuracy is at most 40 m.
		currentBestLocation = null;

			if (!isGPS) {
				checkGPSLicense();
			}
			startLocationUpdates();


		if(TBM != null) TBM.setToolBar(isGPS_ON(mContext),isDataLoaded(),isRegionFileExisting(mContext),isValueInPositionField(mContext),false);
		if (mMap != null) {
			mMap.setOnMapClickListener(null);
			mMap.clear();
		}
		if (mapView != null) {
			mapView.invalidate();
		}

		clearMain();
		clearNBR1();
		clearNBR2();

		checkBoxAlleReviere.setVisibility(View.INVISIBLE);
		checkBoxScreenPosition.setVisibility(View.INVISIBLE);
		checkBoxEnter.setVisibility(View.INVISIBLE);

		mFindLocationContainer.setVisibility(View.INVISIBLE);
		hideSoftKeyBoard();

		Reviername=null;
		Reviernummer=null;
		JaName=null;
		Stv1Name=null;
		Stv2Name=null;
		JAMobile=null;
		JANetz=null;
		STV1Mobile=null;
		STV1Netz=null;
		STV2Mobile=null;
		STV2Netz=null;

		sendButton.setClickable(true);
		sendButton.setLongClickable(true);
		CSB.setText(sendButton,R.string.locdefault);

		// Each blink fades alpha from 0 to 1 over 500 ms and reverses endlessly, after a 20 ms
		// start offset; clearAnimation in refreshUI, the location callback or the result handlers
		// stops it.
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(500); //You can manage the blinking time with this parameter
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		sendButton.startAnimation(anim);

		CSB.setText(mAccuracy,R.string.accuracydefault);
		Animation anim1 = new AlphaAnimation(0.0f, 1.0f);
		anim1.setDuration(500); //You can manage the blinking time with this parameter
		anim1.setStartOffset(20);
		anim1.setRepeatMode(Animation.REVERSE);
		anim1.setRepeatCount(Animation.INFINITE);
		mAccuracy.startAnimation(anim1);

		CSB.setText(mElevation,R.string.accuracydefault);
		Animation anim2 = new AlphaAnimation(0.0f, 1.0f);
		anim2.setDuration(500); //You can manage the blinking time with this parameter
		anim2.setStartOffset(20);
		anim2.setRepeatMode(Animation.REVERSE);
		anim2.setRepeatCount(Animation.INFINITE);
		mElevation.startAnimation(anim2);

		CSB.setText(mAddress,R.string.addefault);
		mAddress.setGravity(Gravity.CENTER_HORIZONTAL);

		Animation anim5 = new AlphaAnimation(0.0f, 1.0f);
		anim5.setDuration(500); //You can manage the blinking time with this parameter
		anim5.setStartOffset(20);
		anim5.setRepeatMode(Animation.REVERSE);
		anim5.setRepeatCount(Animation.INFINITE);
		mAddress.startAnimation(anim5);

		// mElevation gets the address placeholder and reuses anim5, so the address and elevation
		// labels blink in step; this replaces the accuracy placeholder set a few lines earlier.
		CSB.setText(mElevation,R.string.addefault);
		mElevation.setGravity(Gravity.CENTER_HORIZONTAL);
		mElevation.startAnimation(anim5);

		CSB.setText(mLatLngMap,R.string.locdefault);
		Animation anim3 = new AlphaAnimation(0.0f, 1.0f);
		anim3.setDuration(500); //You can manage the blinking time with this parameter
		anim3.setStartOffset(20);
		anim3.setRepeatMode(Animation.REVERSE);
		anim3.setRepeatCount(Animation.INFINITE);
		mLatLngMap.startAnimation(anim3);

		CSB.setText(mAccuracyMap,R.string.accuracydefault);
		Animation anim4 = new AlphaAnimation(0.0f, 1.0f);
		anim4.setDuration(500); //You can manage the blinking time with this parameter
		anim4.setStartOffset(20);
		anim4.setRepeatMode(Animation.REVERSE);
		anim4.setRepeatCount(Animation.INFINITE);
		mAccuracyMap.startAnimation(anim4);

		tvDistance.setVisibility(View.INVISIBLE);
		tvDistance.setText("");
		tvElevation.setVisibility(View.INVISIBLE);
		tvElevation.setText("");
		deltaElevationAtoB.setVisibility(View.INVISIBLE);
		if(checkBoxDistance != null) { checkBoxDistance.setChecked(false);}
	}

    /**
     * Shows one of two dialogs. When isGPS is false, a no-sensor dialog whose OK switches to the
     * offline display. Otherwise a dialog whose title and message depend on whether a network is
     * available, whose OK asks for location again and whose second button goes offline. If the
     * location mode already allows GPS, title and message are null and the dialog shows only its
     * icon and buttons.
     */
    public void showSettingsAlert(final Context context) {
        String alertTitle, alertMessage;
        if (!isGPS) {

            // Setting Dialog Title
            alertTitle = this.getString(R.string.no_gps_sensor);
            alertMessage = this.getString(R.string.offline_only);
            // Setting Dialog Message
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertDialog.setTitle(alertTitle);
            alertDialog.setMessage(alertMessage)
                    .setIcon(R.drawable.fail)
                    .setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            checkBoxAlleReviere.setVisibility(View.VISIBLE);
                            checkBoxScreenPosition.setVisibility(View.VISIBLE);
                            checkBoxEnter.setVisibility(View.VISIBLE);
                            switchOnlineOffline.setChecked(true);
                            switchOnlineOffline.setSwitchTextAppearance(mContext, R.style.offline);
                            // A saved region is loaded first. Without one, the data is read again
                            // in the background only when it is missing and the reload flag is
                            // set.
                            if (isRegionFileExisting(mContext)) {
                                OFT.loadRegion(mContext, savedRegion, "region.xme");
                                if (TBM != null) {
                                    TBM.setToolBar(isGPS_ON(mContext), isDataLoaded(), isRegionFileExisting(mContext), isValueInPositionField(mContext), false);
                                }
                            } else {
                                if (!isDataLoaded()) {
                                    if (isReadDBFileTaskIsRunning()) {
                                        mActivityIndicator.setVisibility(View.VISIBLE);
                                        CSB.setText(mAddress, R.string.region_reload_message);
                                        mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
                                        Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                        anim.setDuration(500); //You can manage the blinking time with this parameter
                                        anim.setStartOffset(20);
                                        anim.setRepeatMode(Animation.REVERSE);
                                        anim.setRepeatCount(Animation.INFINITE);
                                        mAddress.startAnimation(anim);
                                        // THREAD_POOL_EXECUTOR lets this read run in parallel with
                                        // other AsyncTasks, which otherwise share the default
                                        // serial executor.
                                        readDBFileTask = new ReadDBFileTask(mContext);
                                        readDBFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ag_revierdaten.xml");
                                    }
                                }
                            }
                            CSB.setText(sendButton, R.string.offline);
                            sendButton.setClickable(false);
                            sendButton.clearAnimation();
                            CSB.setText(mAccuracy, R.string.offline);
                            mAccuracy.clearAnimation();
                            CSB.setText(mElevation, R.string.offline);
                            mElevation.clearAnimation();
                            CSB.setText(mLatLngMap, R.string.offline);
                            mLatLngMap.clearAnimation();
                            CSB.setText(mAccuracyMap, R.string.offline);
                            mAccuracyMap.clearAnimation();
                            dialog.cancel();
                        }
                    });

            // Showing Alert Message
            AlertDialog dialog;
            dialog = alertDialog.create();
            dialog.show();

        } else {
            // Text choice: network present with GPS off, network and GPS both off, or neither
            // case, which leaves title and message null.
            if (GpsUtils.isNETWORKAvailable(mContext) && !isGPS_ON(mContext)) {
                // Setting Dialog Title
                alertTitle = this.getString(R.string.gps_is_off);
                // Setting Dialog Message
                alertMessage = this.getString(R.string.gps_message);
            } else if (!GpsUtils.isNETWORKAvailable(mContext) && !isGPS_ON(mContext)) {
                // Setting Dialog Title
                alertTitle = this.getString(R.string.gps_mdn_is_off);
                // Setting Dialog Message
                alertMessage = this.getString(R.string.gps_mdn_message);
            } else {
                alertTitle = null;
                alertMessage = null;
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertDialog.setTitle(alertTitle);
            alertDialog.setMessage(alertMessage)
                    .setIcon(R.drawable.fail)
                    .setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
                        // The data-roaming settings screen opens only when no network is available
                        // and some activity can handle the intent; afterwards location is
                        // requested again and the switch goes back to online.
                        public void onClick(DialogInterface dialog, int which) {
                            checkBoxAlleReviere.setVisibility(View.INVISIBLE);
                            checkBoxScreenPosition.setVisibility(View.INVISIBLE);
                            checkBoxEnter.setVisibility(View.INVISIBLE);
                            if (!GpsUtils.isNETWORKAvailable(mContext)) {
                                Intent roaming = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                                if (roaming.resolveActivity(getPackageManager()) != null) {
                                    mContext.startActivity(roaming);
                                }
                            }
                            checkGPSLicense();
                            switchOnlineOffline.setChecked(false);
                            switchOnlineOffline.setSwitchTextAppearance(mContext, R.style.online);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.offlineButton, new DialogInterface.OnClickListener() {
                        // Goes offline by hand: it stops updates, shows the offline controls, then
                        // loads the saved region or, without one, either shows the reload state
                        // or, when the data is already loaded, the search-ready text with the
                        // outline at zoom 9.
                        public void onClick(DialogInterface dialog, int which) {
                            isGPS = false;
                            if (mFusedLocationClient != null) {
                                mFusedLocationClient.removeLocationUpdates(locationCallback);
                            }
                            checkBoxAlleReviere.setVisibility(View.VISIBLE);
                            checkBoxScreenPosition.setVisibility(View.VISIBLE);
                            checkBoxEnter.setVisibility(View.VISIBLE);
                            if (mActivityIndicator != null) {
                                mActivityIndicator.setVisibility(View.GONE);
                            }
                            if (mTouchIndicator != null) {
                                mTouchIndicator.setVisibility(View.GONE);
                            }
                            if (mNeighborIndicator != null) {
                                mNeighborIndicator.setVisibility(View.GONE);
                            }
                            // When a saved region exists, it is loaded first, and the reload state
                            // is still shown if the data itself is missing.
                            if (isRegionFileExisting(mContext)) {
                                OFT.loadRegion(mContext, savedRegion, "region.xme");
                                if (TBM != null) {
                                    TBM.setToolBar(isGPS_ON(mContext), isDataLoaded(), isRegionFileExisting(mContext), isValueInPositionField(mContext), false);
                                }
                                if (!isDataLoaded()) {
                                    if (isReadDBFileTaskIsRunning()) {
                                        mActivityIndicator.setVisibility(View.VISIBLE);
                                        CSB.setText(mAddress, R.string.region_reload_message);
                                        mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
                                        Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                        anim.setDuration(500); //You can manage the blinking time with this parameter
                                        anim.setStartOffset(20);
                                        anim.setRepeatMode(Animation.REVERSE);
                                        anim.setRepeatCount(Animation.INFINITE);
                                        mAddress.startAnimation(anim);
                                    }
                                }
                            } else {
                                if (!isDataLoaded()) {
                                    if (isReadDBFileTaskIsRunning()) {
                                        mActivityIndicator.setVisibility(View.VISIBLE);
                                        CSB.setText(mAddress, R.string.region_reload_message);
                                        mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
                                        Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                        anim.setDuration(500); //You can manage the blinking time with this parameter
                                        anim.setStartOffset(20);
                                        anim.setRepeatMode(Animation.REVERSE);
                                        anim.setRepeatCount(Animation.INFINITE);
                                        mAddress.startAnimation(anim);
                                        if (mMap != null) {
                                            mMap.addPolyline(MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon()));
                                            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(AARGAULATITUDE, AARGAULONGITUDE)));
                                            mMap.animateCamera(CameraUpdateFactory.zoomTo(9.0f));
                                        }
                                    }
                                } else {
                                    CSB.setText(mAddress, R.string.offline_search_ready);
                                    mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
                                    mAddress.clearAnimation();
                                    if (mMap != null) {
                                        mMap.addPolyline(MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon()));
                                        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(AARGAULATITUDE, AARGAULONGITUDE)));
                                        mMap.animateCamera(CameraUpdateFactory.zoomTo(9.0f));
                                    }
                                    if (TBM != null) {
                                        TBM.setToolBar(isGPS_ON(mContext), isDataLoaded(), isRegionFileExisting(mContext), isValueInPositionField(mContext), false);
                                    }
                                }
                            }
                            CSB.setText(sendButton, R.string.offline);
                            sendButton.setClickable(false);
                            sendButton.clearAnimation();
                            CSB.setText(mAccuracy, R.string.offline);
                            mAccuracy.clearAnimation();
                            CSB.setText(mElevation, R.string.offline);
                            mElevation.clearAnimation();
                            CSB.setText(mLatLngMap, R.string.offline);
                            mLatLngMap.clearAnimation();
                            CSB.setText(mAccuracyMap, R.string.offline);
                            mAccuracyMap.clearAnimation();
                            switchOnlineOffline.setChecked(true);
                            switchOnlineOffline.setSwitchTextAppearance(mContext, R.style.offline);
                            dialog.cancel();
                        }
                    });

            // Showing Alert Message
            AlertDialog dialog;
            dialog = alertDialog.create();
            dialog.show();
        }
    }

    /**
     * Pairs with the restore in onCreate, which reads the same two keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("getAddressTaskIsRunning", getAddressTaskIsRunning);
        outState.putBoolean("getReadDBFileTaskIsRunning", isReadDBFileTaskIsRunning());
    }

    /**
     * True when the main name label contains the unknown text, which is the state clearMain leaves
     * it in. False while the label does not exist yet.
     */
    public boolean isSreenEmpty(Context context) {
        boolean TBB = false;
        if (mReviername != null) {
            TBB = mReviername.getText().toString().contains(context.getResources().getString(R.string.unknown));
        }
        return TBB;
    }

    /**
     * True only when sendButton holds neither the offline text nor the locdefault placeholder,
     * i.e. when a coordinate is shown. False while the button does not exist yet.
     */
    public boolean isValueInPositionField(Context context) {
        boolean TBB = false;
        if (sendButton != null) {
            TBB = !CSB.getText(sendButton).contains(context.getResources().getString(R.string.offline))
                    && !CSB.getText(sendButton).contains(context.getResources().getString(R.string.locdefault));
        }
        return TBB;
    }

    /**
     * A checked offline switch, or a missing switch, gives false. Otherwise, from API 19 the
     * secure LOCATION_MODE setting decides: sensors-only and high accuracy count as on, while
     * battery saving and off do not; a missing setting reads as 0, which is off. Before API 19,
     * isGPS decides.
     */
    boolean isGPS_ON(Context context) {
        boolean TBB = false;
        if (switchOnlineOffline != null) {
            if (!switchOnlineOffline.isChecked()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Check if the GPS setting is currently enabled on the device.
                    int LocationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
                    TBB = LocationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY || LocationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                } else if (isGPS) {
                    TBB = true;
                }
            }
        }
        return TBB;
    }

    /**
     * Same device test as isGPS_ON but without the switch, so the content observer reacts to the
     * device setting even while the app is offline.
     */
    boolean GPSCheck(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Check if the GPS setting is currently enabled on the device.
            int LocationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
            return LocationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY || LocationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else return isGPS;
    }


    /**
     * Clears focus and iconifies both search views so their query fields lose the keyboard; both
     * views must already exist, which onCreateOptionsMenu ensures.
     */
    protected void hideSoftKeyBoard() {
        mSearchRevierView.clearFocus();
        mSearchRevierView.setIconified(true);
        mSearchPersonView.clearFocus();
        mSearchPersonView.setIconified(true);
    }

    /**
     * Whatever is still missing is loaded here as a side effect: the file is first copied from the
     * files directory into the cache directory, then read. A read exception is only printed; true
     * is returned only when both msKanton and msGrenzen are loaded.
     */
    public boolean isDataLoaded() {
        if (msKanton != null && msGrenzen != null) {
            return true;
        }
        else {
            if (msKanton == null) {
                // getJADaten and getRGDaten store downloads in the files directory; this copy
                // brings that version into the cache directory before ReadFile reads it.
                FileUtils.copyFile(mContext, new File(mContext.getFilesDir() + "/ag_revierdaten.xml"),
                        new File(mContext.getCacheDir()+ "/ag_revierdaten.xml"));
                try {
                    msKanton = ReadFile.readXMLFile(mContext, "ag_revierdaten.xml", isFirstTime(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (msGrenzen == null) {
                FileUtils.copyFile(mContext, new File(mContext.getFilesDir() + "/ag_reviergrenzen.gpx"),
                        new File(mContext.getCacheDir()+ "/ag_reviergrenzen.gpx"));
                try {
                    msGrenzen = ReadFile.readGPXFile(mContext, isFirstTime(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return msKanton != null && msGrenzen != null;
        }
    }

    /**
     * The saved region file lives in the files directory under the name region.xme; its existence
     * alone makes GoOffline and the dialogs load it.
     */
    public boolean isRegionFileExisting(Context context) {
        File file = new File(context.getFilesDir(), "region.xme");
        return file.exists();
    }

    public boolean isReadDBFileTaskIsRunning() {
        return getReadDBFileTaskIsRunning;
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public MapView getMapView() { return mapView; }

    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) { slidingTabLayout.setCustomTabColorizer(tabColorizer); }

    public void openEnd() {
        finish();
    }

    /**
     * Returns a new task that has not been started; the context argument is not used. Every result
     * this task delivers follows the Pos1/Pos2 rule in onPostExecute.
     */
    public GetElevationFromGoogleMaps getElevationFromGoogleMaps(Context context) {
        return new GetElevationFromGoogleMaps();
    }

    /**
     * Each tap replaces the map content with the outline and a green marker at the tap, moves the
     * camera there, and starts neighbour evaluation, an elevation request and an address lookup
     * for that point. Position takes the tap rounded to 8 decimals, with altitude 0 until the
     * elevation arrives.
     */
    public void installTouchListener() {
		if (mMap != null) {
			mActivity.mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latlng) {
					
					neighbors = new EvaluateNeighbor(mActivity, mContext, latlng.latitude, latlng.longitude);
					
					// Neighbour evaluation above starts from the raw tap coordinates, before this
					// rounding.
					Position.setLatitude(MU.round(latlng.latitude, 8));
					Position.setLongitude(MU.round(latlng.longitude, 8));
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
                    
                    sendButton.setClickable(true);
					sendButton.clearAnimation();

                    Integer[] c = new Integer[2];
					CoordinateConversion cc = new CoordinateConversion();

					// Returns 0/0 for a point outside the grid bounds, and in that case also
					// switches CH1903 off for later fixes and taps and shows a toast.
					c = getCH1903Coordinates(latlng);

					// Grid text is shown only for a non-zero result; otherwise ch1903Position is
					// reset to 0/0 and WGS84 text in the chosen notation is shown.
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
					
					// Strict bounds again, so the 0/0 of an out-of-bounds point always fails and
					// shows the out-of-bound text. Example: north 250000 and east 650000 lie
					// inside and give "CH1903: N 250000 / E 650000".
					if (c[0] > CH1903minNorth && c[0] < CH1903maxNorth && c[1] > CH1903minEast && c[1] < CH1903maxEast)
						snippet = "CH1903: N " + c[0] + " / E " + c[1];
					else 
						snippet = getString(R.string.out_of_bound_CH1903);
					
					options.title("WGS84: N " + MU.round(latlng.latitude, 6) + " / E " + 
							MU.round(latlng.longitude, 6)).snippet(snippet);

                    // Clearing here removes the previous marker and any borders drawn so far,
                    // before the outline and the new marker are added.
                    mActivity.mMap.clear();

                    mMap.addPolyline(MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon()));

					mActivity.mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
					mActivity.mMap.addMarker(options).showInfoWindow();

					if (TBM != null)
						TBM.setToolBar(isGPS_ON(mContext), isDataLoaded(), isRegionFileExisting(mContext), isValueInPositionField(mContext), false);
					
					// Get address data directly just after click at point at the map
					getAddressTask = new GetAddressTask(mActivity).execute(Position);
					
				}
			});
		}

     }

	/**
	 * Offline, the first tap while Pos1 is 0/0 sets point A with a yellow marker, and every later
	 * tap moves point B. Online, every tap sets point B, and A is taken from newLocation each
	 * time. For each B, the old B marker and line are removed and a new B marker is added; when
	 * all four coordinates are positive, the haversine distance is drawn as a red line, shown in
	 * metres in tvDistance, and the camera moves to the midpoint.
	 */
	public void installDistanceListener() {

		if (!isGPS_ON(mContext)) 
			Toast.makeText(mActivity, R.string.tip_for_pointA, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(mActivity, R.string.tip_for_pointB, Toast.LENGTH_SHORT).show();

		if (mMap != null) {
			mActivity.mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latlng) {
                    // Online, this branch is never taken, so every tap goes to the B branch below.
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
    					if (m2 != null)
    						m2.remove();
    					
    				    if (line != null)
    					   line.remove();
    					
                        // Pos1 follows the live fix, and a new elevation request for it is
                        // started; offline, Pos1 keeps the A point from the first tap.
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
                            // The test is on positive values, so an unset 0/0 endpoint blocks the
                            // distance, and so does any point with a negative latitude or
                            // longitude.
                            if (Pos1.getLatitude() > 0 && Pos1.getLongitude() > 0 && Pos2.getLatitude() > 0 && Pos2.getLongitude() > 0) {

                                double DistanceM = Haversine.DistanceInM(Pos1.getLatitude(), Pos1.getLongitude(), Pos2.getLatitude(), Pos2.getLongitude());

                                DistanceM = MU.round(DistanceM, 0);

                                line = mMap.addPolyline(new PolylineOptions().add(
                                        new LatLng(Pos1.getLatitude(), Pos1.getLongitude()),
                                        new LatLng(Pos2.getLatitude(), Pos2.getLongitude()))

                                        .width(5).color(Color.RED));

                                tvDistance.setVisibility(View.VISIBLE);
                                // The rounded distance is cast to int for the label, giving text
                                // such as "850m".
                                tvDistance.setText(String.valueOf((int) DistanceM) + "m");
                                tvDistance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                                tvDistance.setGravity(Gravity.CENTER);
                                tvDistance.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

                                // The camera moves to the midpoint of A and B so both markers stay
                                // near the centre.
                                LatLng MidPoint = Haversine.MidPoint(Pos1.getLatitude(), Pos1.getLongitude(), Pos2.getLatitude(), Pos2.getLongitude());
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(MidPoint));
                            }
					}
				}
			});
		}

	 }
	
	/**
	 * Puts the main record area into its empty state: all nine buttons disabled with grey icons,
	 * and the five labels red with the unknown text. The stored phone strings are left as they
	 * are; GoOffline and GoOnline set them to null separately.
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
	 * Empty state for neighbour 1: six buttons disabled with grey icons, four labels red with the
	 * unknown text.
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
	 * Empty state for neighbour 2, the same six buttons and four labels as for neighbour 1.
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

    /**
     * Cancels both tasks of the current evaluation with interruption, drops its pair list and the
     * reference. Does nothing when no evaluation exists.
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
	 * Linear scan over every window of the substring's length: ("12 Abc", " ") returns 2, no match
	 * returns -1, and an empty substring returns 0, the same results String.indexOf gives for
	 * these cases.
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
	 * Splits at the first comma into a map with one entry: "12,Abc,Def" gives key "12" and value
	 * "Abc,Def". Without a comma the index is -1, and substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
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
     * "4.5" and "1e3" pass, "abc" fails; null makes parseDouble throw a NullPointerException,
     * which this catch does not handle.
     */
    boolean isDouble(String posCoord) {
    	
    	try { Double.parseDouble(posCoord); return true; 
        } catch(NumberFormatException e) { return false;}
    	
    }

    /**
     * "42" passes, "4.5" fails; null makes parseInt throw NumberFormatException, so it returns
     * false.
     */
    boolean isInteger(String posCoord) {
	
	    try { Integer.parseInt(posCoord); return true; 
	    } catch(NumberFormatException e) {return false;}
	
    }
    
    /**
     * If the Facebook app is installed and enabled, the page address is wrapped in its
     * facewebmodal scheme so the app opens it; a disabled or missing app gets the plain web
     * address. getPackageInfo serves only to throw NameNotFoundException when the app is missing.
     */
    public void getOpenFacebookIntent(View view) { 

    	String FACEBOOK_URL = "https://www.facebook.com/Example-Page-100000000000000"; 

    	String urlToUse;
    	
    	PackageManager packageManager = getPackageManager();
    	
		try {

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

        startActivity(new Intent(Intent.ACTION_VIEW, uri)); 

    }
	
	/**
	 * Returns [north, east] from CoordinateConversion.LLtoSwissGrid. Inside the exclusive bounds,
	 * the pair is also stored in ch1903Position. Outside, both entries become 0, ch1903Position
	 * becomes 0/0, CH1903 is switched off for later displays and a toast is shown. The array
	 * returned is the same one the converter returned, changed in place.
	 */
	public Integer[] getCH1903Coordinates(Location mlocation) {
		CoordinateConversion cc = new CoordinateConversion();
		Integer north = 0;
		Integer east = 0;
		Integer[] swissGridCoordinates = cc.LLtoSwissGrid(mlocation.getLatitude(), mlocation.getLongitude());
		
		if((swissGridCoordinates[0] > CH1903minNorth) 		// Norden
			&& (swissGridCoordinates[0] < CH1903maxNorth)	
			&& (swissGridCoordinates[1] > CH1903minEast) 	// Osten
			&& (swissGridCoordinates[1] < CH1903maxEast))
		{
			mActivity.ch1903Position.setLatitude(swissGridCoordinates[0]);
			mActivity.ch1903Position.setLongitude(swissGridCoordinates[1]);
		}
		else
		{
			CH1903 = false;
			swissGridCoordinates[0] = north;
			swissGridCoordinates[1] = east;
			mActivity.ch1903Position.setLatitude(0);
			mActivity.ch1903Position.setLongitude(0);
			Toast.makeText(mActivity, R.string.out_of_bound_CH1903, Toast.LENGTH_SHORT).show();	
		}		
		return swissGridCoordinates;
	}

	/**
	 * Same conversion and side effects as the Location overload, for a LatLng from a map tap.
	 */
	public Integer[] getCH1903Coordinates(LatLng mlocation) {
		CoordinateConversion cc = new CoordinateConversion();
		Integer north = 0;
		Integer east = 0;
		Integer[] swissGridCoordinates  = cc.LLtoSwissGrid(mlocation.latitude, mlocation.longitude);

		if((swissGridCoordinates[0] > CH1903minNorth) 		// Norden
				&& (swissGridCoordinates[0] < CH1903maxNorth)
				&& (swissGridCoordinates[1] > CH1903minEast) 	// Osten
				&& (swissGridCoordinates[1] < CH1903maxEast))
		{
			mActivity.ch1903Position.setLatitude(swissGridCoordinates[0]);
			mActivity.ch1903Position.setLongitude(swissGridCoordinates[1]);
		}
		else
		{
			CH1903 = false;
			swissGridCoordinates[0] = north;
			swissGridCoordinates[1] = east;
			mActivity.ch1903Position.setLatitude(0);
			mActivity.ch1903Position.setLongitude(0);
			Toast.makeText(mActivity, R.string.out_of_bound_CH1903, Toast.LENGTH_SHORT).show();
		}
		return swissGridCoordinates;
	}

  /**
   * Stores versionName for the comparison with the store version, then starts GetVersionCode; the
   * choice between update dialog and EULA happens in its onPostExecute.
   */
  private void getCurrentVersion() {
    PackageManager pm = this.getPackageManager();
    PackageInfo pInfo = null;

    try {
      pInfo = pm.getPackageInfo(this.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    currentVersion = pInfo.versionName;

    new GetVersionCode(mActivity, mActivity).execute();
  }

  /**
   * Shows a non-cancelable dialog that opens the store page for the update.
   *
   * @param newVersion version shown in the message
   */
  private void showUpdateDialog(String newVersion) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.update_title));
    builder.setMessage(getString(R.string.update_message, newVersion));

    builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solvorio.jagdaufsicht")));
        dialog.dismiss();
        finish();
      }
    });

    // Back can't close the dialog; the only way out is Update, which opens the store page and
    // finishes the activity.
    builder.setCancelable(false);
    dialog = builder.show();
    // The title view is looked up through the platform id alertTitle after show, once the dialog's
    // views exist, and is then coloured red.
    int textViewId = mContext.getResources().getIdentifier("alertTitle", "id", "android");
    TextView tv = (TextView) dialog.findViewById(textViewId);
    tv.setTextColor(Color.RED);

  }

  /**
   * Handles the result of the GPS enable dialog: on OK location updates start,
   * on cancel they stop and the app goes offline.
   *
   * @param requestCode
   * @param resultCode
   * @param data
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == AppConstants.GPS_REQUEST) {
			isGPS = true; // flag maintain before get location
			startLocationUpdates();
      }
    }
		// RESULT_CANCELED is handled for every requestCode: updates stop and GoOffline runs with
		// the outline shown.
		if (resultCode == Activity.RESULT_CANCELED) {
			isGPS = false;
			if (mFusedLocationClient != null) {
				mFusedLocationClient.removeLocationUpdates(locationCallback);
			}
			GoOffline(true);
    }
  }


    //region getCacheDir()
    boolean writeToFile(String data, String downloadPath, String fileName) {
		// Writes data as ISO-8859-1 to downloadPath + fileName. The path is joined by plain
		// concatenation, so downloadPath must end with a separator. An IOException shows its
		// message in a toast and yields false, which stops the download handlers before they copy
		// anything.
		try {
			File deviceFile = new File(downloadPath + fileName);
			if (!deviceFile.exists()) {
				deviceFile.createNewFile();
			}

			// With no options, Files.newBufferedWriter creates the file or truncates an existing
			// one, so an older download is replaced rather than appended to.
			BufferedWriter writer = Files.newBufferedWriter(deviceFile.toPath(), Charset.forName("ISO-8859-1"));
			writer.append(data);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Looks only in the cache directory, by exact name. It returns null when the file is absent or
	 * the directory can't be listed; onCreate relies on it on every start after the first.
	 */
	static Date getLastModDate(Context context, String fileName) {
		File tmpfile = null;
		Date assetsDate = null;
	    
	    File[] listOfFiles = context.getCacheDir().listFiles();
	    if (listOfFiles != null) 
	    {
			// alle files im Cache-Verzeichnis durchgehen
			for (int i = 0; i < listOfFiles.length; i++) 
			{
				tmpfile = listOfFiles[i];
				if (tmpfile.getName().equals(fileName))
				{
					assetsDate = new Date(tmpfile.lastModified());
					break;
				}
			}
	    }

	    return assetsDate;
	}
	
	/**
	 * Lists the top-level asset names and returns a Date from File.lastModified of a File built
	 * from the matching name. It returns null if the listing fails or no name matches.
	 */
	static Date getAssetsDate(Context context, String fileName) {
		File tmpfile = null;
		Date assetsDate = null;
		AssetManager assetManager = context.getAssets();

        String[] tmpAssetsFileName;
        try {
            tmpAssetsFileName = assetManager.list("");
        } catch (IOException e1) {
			return null;
        }
        File[] listOfFiles = new File[tmpAssetsFileName.length];
        for (int i = 0; i < listOfFiles.length; i++) 
        {
        	listOfFiles[i] = new File(tmpAssetsFileName[i]);
        }

		// alle files im Verzeichnis durchgehen
		for (int i = 0; i < listOfFiles.length; i++) 
		{
			tmpfile = listOfFiles[i];
			if (tmpfile.getName().equals(fileName)) 
			{
				assetsDate = new Date(tmpfile.lastModified());
				break;
			}
		}
        
	    return assetsDate;
	}
	//endregion

    //region Download gesicherter Daten vom Syno
    public void login() {
        // Asks for a session id. On success, data.sid goes into mSid and both date checks start at
        // once, each ending in its own download or logout. Volley delivers responses on the main
        // thread, so the view updates along the chain happen there.
        String url = "http://nas.example:5000/webapi/auth.cgi?api=SYNO.API.Auth&version=3&method=login&account=ranger&passwd=YOUR_PASSWORD&session=FileStation&format=sid";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
        null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    new HashMap<>(JsonUtility.jsonToMap(response));
                    JSONObject dataObject = response.getJSONObject("data");
                    mSid = dataObject.getString("sid");

                    getFirstDateMod();
                    getSecondDateMod();

                } catch (JSONException e) {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                    Toast.makeText(mContext, "NetworkError", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(mContext, "ServerError", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(mContext, "AuthFailureError", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(mContext, "ParseError", Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mContext, "NoConnectionError", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, "TimeoutError", Toast.LENGTH_LONG).show();
                } else  {
                    Toast.makeText(mContext, "UnknownError", Toast.LENGTH_LONG).show();
                }
            }
        });

        // 50000 ms initial timeout per attempt, with Volley's default retry count and backoff
        // multiplier; every request in this chain uses the same policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Reads data.files[0].additional.time.mtime for ag_revierdaten.xml, in seconds since the
     * epoch. When the local currentJADate is earlier, the file is downloaded; otherwise the
     * session is logged out. The server date is shown in dbjadatum either way.
     */
    public void getFirstDateMod() {
        String url = "http://nas.example:5000/webapi/entry.cgi?api=SYNO.FileStation.List&version=1&method=getinfo&path=%2Fagjagdaufsicht%2Fag_revierdaten.xml&additional=real_path,owner,time,perm&_sid=" + mSid;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
        null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    new HashMap<>(JsonUtility.jsonToMap(response));
                    JSONObject dataObject = response.getJSONObject("data");
                    JSONObject dataArray = dataObject.getJSONArray("files").getJSONObject(0);
                    JSONObject dataAdditional = dataArray.getJSONObject("additional");
                    JSONObject dataTime = dataAdditional.getJSONObject("time");
                    String dataTimeMTime = dataTime.getString("mtime");

                    // The date is formatted to minutes in the Europe/Zurich zone and parsed back,
                    // so the seconds are dropped: mtime 1500000030 ends up equal to 1500000000.
                    Date date = new Date(Long.parseLong(dataTimeMTime) *1000L); // *1000 is to convert seconds to milliseconds
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm"); // e.g. 26.01.2018 14:30
                    sdf.setTimeZone(TimeZone.getTimeZone("Europe/Zurich")); // give a timezone reference for formatting
                    mLastModDateDateStr_JA = sdf.format(date);
                    mLastModDateDate_JA = sdf.parse(mLastModDateDateStr_JA);
                    if (currentJADate == null) {
                      currentJADate = DateUtil.substractHour(currentJADate, 24);
                    }
                    if (mLastModDateDate_JA != null) {
                      dbjadatum.setText("JA-DB: " + mLastModDateDateStr_JA);
                      // compareTo below 0 means the local date is strictly earlier; equal dates do
                      // not trigger a download.
                      if (currentJADate.compareTo(mLastModDateDate_JA) < 0){
                            getJADaten();
                        } else {
                            logout();
                        }
                    } else {
                        logout();
                    }
                } catch (JSONException | ParseException e) {
                    Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                    Toast.makeText(mContext, "NetworkError", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(mContext, "ServerError", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(mContext, "AuthFailureError", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(mContext, "ParseError", Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mContext, "NoConnectionError", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, "TimeoutError", Toast.LENGTH_LONG).show();
                } else  {
                    Toast.makeText(mContext, "UnknownError", Toast.LENGTH_LONG).show();
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Same check as getFirstDateMod for ag_reviergrenzen.gpx, compared against currentRGDate, with
     * the server date shown in dbrgdatum.
     */
    public void getSecondDateMod() {
        String url = "http://nas.example:5000/webapi/entry.cgi?api=SYNO.FileStation.List&version=1&method=getinfo&path=%2Fagjagdaufsicht%2Fag_reviergrenzen.gpx&additional=real_path,owner,time,perm&_sid=" + mSid;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
        null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    new HashMap<>(JsonUtility.jsonToMap(response));
                    JSONObject dataObject = response.getJSONObject("data");
                    JSONObject dataArray = dataObject.getJSONArray("files").getJSONObject(0);
                    JSONObject dataAdditional = dataArray.getJSONObject("additional");
                    JSONObject dataTime = dataAdditional.getJSONObject("time");
                    String dataTimeMTime = dataTime.getString("mtime");

                    Date date = new Date(Long.parseLong(dataTimeMTime) *1000L); // *1000 is to convert seconds to milliseconds
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm"); // e.g. 26.01.2018 14:30
                    sdf.setTimeZone(TimeZone.getTimeZone("Europe/Zurich")); // give a timezone reference for formatting
                    mLastModDateDateStr_RG = sdf.format(date);
                    mLastModDateDate_RG = sdf.parse(mLastModDateDateStr_RG);
                    if (currentRGDate == null) {
                        currentRGDate = DateUtil.substractHour(currentRGDate, 24);
                    }
                    if (mLastModDateDate_RG != null) {
                        dbrgdatum.setText("RG-DB: " + mLastModDateDateStr_RG);
                        if (currentRGDate.compareTo(mLastModDateDate_RG) < 0){
                            getRGDaten();
                        } else {
                            logout();
                        }
                    } else {
                        logout();
                    }
                } catch (JSONException | ParseException e) {
                    Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                    Toast.makeText(mContext, "NetworkError", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(mContext, "ServerError", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(mContext, "AuthFailureError", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(mContext, "ParseError", Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mContext, "NoConnectionError", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, "TimeoutError", Toast.LENGTH_LONG).show();
                } else  {
                    Toast.makeText(mContext, "UnknownError", Toast.LENGTH_LONG).show();
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * The response body is written to the download folder on external storage, copied into the
     * files directory, passed to MyUtils.moveFile toward the cache directory, and then parsed into
     * msKanton. A parse error only shows a toast and logout still runs; a failed write returns
     * before logout.
     */
    public void getJADaten() {
        String url = "http://nas.example:5000/webapi/entry.cgi?api=SYNO.FileStation.Download&version=2&method=download&path=%5B%22%2Fagjagdaufsicht%2Fag_revierdaten.xml%22%5D&mode=download&_sid=" + mSid;
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    String downloadPath = Environment.getExternalStorageDirectory() + "/download/";
                    if (!writeToFile(response, downloadPath, "ag_revierdaten.xml"))
                        return;
                    FileUtils.copyFile(mContext, new File(downloadPath + "ag_revierdaten.xml"), new File(mContext.getFilesDir() + "/ag_revierdaten.xml"));
                    // After this move, isDataLoaded and getLastModDate find the new copy in the
                    // cache directory.
                    MyUtils.moveFile(downloadPath, "ag_revierdaten.xml", mContext.getCacheDir() + "/");

                    try {
                        msKanton = ReadFile.readXMLFile(mContext, "ag_revierdaten.xml", isFirstTime(mContext));
                        Toast.makeText(mContext, mContext.getString(R.string.download_revier), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                    logout();
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                    Toast.makeText(mContext, "NetworkError", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(mContext, "ServerError", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(mContext, "AuthFailureError", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(mContext, "ParseError", Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mContext, "NoConnectionError", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, "TimeoutError", Toast.LENGTH_LONG).show();
                } else  {
                    Toast.makeText(mContext, "UnknownError", Toast.LENGTH_LONG).show();
                }

            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Same flow as getJADaten for the border file, which is parsed into msGrenzen.
     */
    public void getRGDaten() {
        String url = "http://nas.example:5000/webapi/entry.cgi?api=SYNO.FileStation.Download&version=2&method=download&path=%5B%22%2Fagjagdaufsicht%2Fag_reviergrenzen.gpx%22%5D&mode=download&_sid=" + mSid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    String downloadPath = Environment.getExternalStorageDirectory() + "/download/";
                    if (!writeToFile(response, downloadPath, "ag_reviergrenzen.gpx"))
                        return;
                    FileUtils.copyFile(mContext, new File(downloadPath + "ag_reviergrenzen.gpx"), new File(mContext.getFilesDir() + "/ag_reviergrenzen.gpx"));
                    MyUtils.moveFile(downloadPath, "ag_reviergrenzen.gpx", mContext.getCacheDir() + "/");

                    try {
                        msGrenzen = ReadFile.readGPXFile(mContext, isFirstTime(mContext));
                        Toast.makeText(mContext, mContext.getString(R.string.download_border), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                    logout();
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                    Toast.makeText(mContext, "NetworkError", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(mContext, "ServerError", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(mContext, "AuthFailureError", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(mContext, "ParseError", Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(mContext, "NoConnectionError", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, "TimeoutError", Toast.LENGTH_LONG).show();
                } else  {
                    Toast.makeText(mContext, "UnknownError", Toast.LENGTH_LONG).show();
                }

            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }
    //endregion


    public void openSettings() {
    }

    /**
     * Reverse-geocodes one location into a single label text on a background thread. The
     * net_is_off text doubles as a failure marker, which onPostExecute uses to leave the spinner
     * and the blinking in place.
     */
    protected class GetAddressTask extends AsyncTask<Location, Void, String> {

        Context localContext;

        public GetAddressTask(Context parent) {
            localContext = parent;
        }

        /**
         * Leaves localContext null; doInBackground and onPreExecute use it, so this constructor
         * only fits a task that never runs.
         */
        public GetAddressTask() {

        }

        @Override
        protected String doInBackground(Location... params) {
            Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());
            Location location = params[0];
            List <Address> addresses = null;
            String errorMessage = "";
            String addressOutput = "";

            // Consults the activity's getAddressTask field, not this instance: if that field is
            // null or cancelled, the lookup is skipped.
            if ((getAddressTask == null) || getAddressTask.isCancelled()) {
                return getString(R.string.net_is_off);
            }

            try {
                // Coordinates are passed through MU.round with 8 digits and a single result is
                // requested; Geocoder throws IllegalArgumentException for a latitude outside
                // -90..90 or a longitude outside -180..180.
                addresses = geocoder.getFromLocation(
                        MainActivity.MU.round(location.getLatitude(),8),
                        MainActivity.MU.round(location.getLongitude(),8),
                        // In this sample, get just a single address.
                        1);
            } catch (IOException ioException) {
                errorMessage = getString(R.string.net_is_off);
                ioException.printStackTrace();
                return errorMessage;
            } catch (IllegalArgumentException illegalArgumentException) {
                errorMessage = getString(R.string.illegal_argument_exception, location.getLatitude(), location.getLongitude());
                illegalArgumentException.printStackTrace();
                return errorMessage;
            }

            // Handle case where no address was found.
            if (addresses == null || addresses.size() == 0) {
                return getString(R.string.net_is_off);
            } else {
                Address address = addresses.get(0);
                String Strasse = address.getAddressLine(0);
                String Ort = address.getLocality();
                String Land = address.getCountryName();
                address.getPostalCode();

                // Choice order: a non-empty first address line wins; otherwise city and country,
                // or the country alone when the city is empty; otherwise the no-address text
                // inside the country template.
                if (!Strasse.isEmpty()) {
                    addressOutput = getString(R.string.address_output_string, Strasse);
                } else {
                    if (Ort.isEmpty() && !Land.isEmpty()) {

                        addressOutput = getString(R.string.country_output_string, Land);
                    } else if (!Ort.isEmpty() && !Land.isEmpty()) {
                        addressOutput = getString(R.string.city_output_string, Ort, Land);
                    } else {
                        addressOutput = getString(R.string.country_output_string, getString(R.string.no_adress_found));
                    }
                }
                return addressOutput;
            }
        }

        /**
         * Runs on the main thread before the lookup: it shows the spinner, puts orange placeholder
         * text with a blinking animation on the address label, and lets the elevation label share
         * that same animation.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mActivityIndicator.setVisibility(View.VISIBLE);

            CSB.setText(mAddress, getString(R.string.addefault));
            mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
            mAddress.setTextColor(localContext.getResources().getColor(R.color.holo_orange_dark));
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500); //You can manage the time of the blink with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            mAddress.startAnimation(anim);

            CSB.setText(mElevation, R.string.addefault);
            mElevation.setGravity(Gravity.CENTER_HORIZONTAL);
            mElevation.startAnimation(anim);
            getAddressTaskIsRunning = true;
        }

        @Override
        protected void onPostExecute(String s) {
            // The spinner and the blinking stop only when a real address has arrived; with the
            // failure text, both stay and the label keeps its placeholder.
            if (!s.equals(getString(R.string.net_is_off))) {
                mActivityIndicator.setVisibility(View.GONE);
                CSB.setText(mAddress, s);
                mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
                mAddress.clearAnimation();
            }
            getResources().getString(R.string.app_name);
        }
    }

    /**
     * Fetches the elevation XML on a background thread and returns the first elevation value in
     * metres. The result is NaN when the reply is not HTTP 200 or has no elevation element, and
     * null on any exception; onPostExecute ignores both.
     */
    protected class GetElevationFromGoogleMaps extends AsyncTask<String, Void, Double> {

        private Exception exception;
        Double result = Double.NaN;

        @Override
        protected Double doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                String elevationText;
                if (urlConnection.getResponseCode() == 200) {
                    InputStream responseBody = urlConnection.getInputStream();
                    StringBuffer b = new StringBuffer();
                    int ch;
                    // Bytes are appended one at a time as chars, so only single-byte text, such as
                    // the numeric value, comes through unchanged.
                    while ((ch = responseBody.read()) != -1) {
                        b.append((char) ch);
                    }
                    if (b.indexOf("<elevation>") != -1) {
                        // 11 is the length of "<elevation>": in "<elevation>412.3</elevation>",
                        // the start index points at 4, and the text "412.3" is parsed.
                        elevationText = b.substring(b.indexOf("<elevation>") + 11, b.indexOf("</elevation>"));
                        if (elevationText != null) {
                            result = Double.parseDouble(elevationText);
                        }
                    }
                    responseBody.close();
                }
                return result;
            } catch (Exception e) {
                this.exception = e;

                return null;
            }
        }

        @Override
        protected void onPostExecute(Double Altitude) {
            // Each valid result updates Position and newLocation and then goes to Pos1 while
            // Pos1's altitude is 0, otherwise to Pos2. Results from any caller follow this rule in
            // the order they arrive.
            if (Altitude != null && !Altitude.isNaN()) {
                Position.setAltitude(Altitude);
                if (newLocation != null) newLocation.setAltitude(Altitude);

                if (Pos1.getAltitude() == 0) {
                    Pos1.setAltitude(Altitude);
                } else {
                    Pos2.setAltitude(Altitude);
                }
                // Once both altitudes are above 0, the difference A minus B is shown: A 480 m and
                // B 510 m give -30, shown as "+30m"; A 510 and B 480 give "-30m". Nothing is shown
                // when the distance box is unchecked or the difference is 0. The icon depends on
                // the sign and on whether the map is hybrid.
                if ((Pos1.getAltitude() > 0) && (Pos2.getAltitude() > 0)) {
                    Integer deltaH = (int) (Pos1.getAltitude() - Pos2.getAltitude());
                    deltaElevation = deltaH;
                    if (checkBoxDistance.isChecked() && (Math.abs(deltaElevation) != 0)) {
                        tvElevation.setVisibility(View.VISIBLE);
                        tvElevation.setText(getString(R.string.delta_elevation) + ": " + ((deltaElevation < 0) ? "+" : "-") + Math.abs(deltaElevation) + "m");

                        tvElevation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                        tvElevation.setGravity(Gravity.CENTER);
                        tvElevation.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                        if (mMap != null) {
                            if (mActivity.mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                                if (deltaElevation < 0) {
                                    mActivity.deltaElevationAtoB.setImageDrawable(getResources().getDrawable(R.drawable.delevationakbw));
                                } else {
                                    mActivity.deltaElevationAtoB.setImageDrawable(getResources().getDrawable(R.drawable.delevationagbw));
                                }
                            } else {
                                if (deltaElevation < 0) {
                                    mActivity.deltaElevationAtoB.setImageDrawable(getResources().getDrawable(R.drawable.delevationakbs));
                                } else {
                                    mActivity.deltaElevationAtoB.setImageDrawable(getResources().getDrawable(R.drawable.delevationagbs));
                                }
                            }

                            HaversineAlgorithm hA = new HaversineAlgorithm();
                            LatLng MO = hA.MidPoint(Pos1.getLatitude(), Pos1.getLongitude(), Pos2.getLatitude(), Pos2.getLongitude());

                            // The icon is placed 50 px left of and above the midpoint's screen
                            // position.
                            Point MOp = mMap.getProjection().toScreenLocation(MO);
                            deltaElevationAtoB.setX(MOp.x - 50);
                            deltaElevationAtoB.setY(MOp.y - 50);
                            deltaElevationAtoB.setVisibility(View.VISIBLE);
                        }
                    }
                }

                mElevation.clearAnimation();

                CSB.setText(mElevation, getString(R.string.elevation) + " " + MainActivity.MU.round(Position.getAltitude()) + " " + getString(R.string.m_u_Meer));
            }
        }
    }

    /**
     * Runs ReadDBFile for one file name in the background and then refreshes the screen, shows the
     * offline status and restarts location updates.
     */
    protected class ReadDBFileTask extends AsyncTask<String, Void, Kanton> {

        Context localContext;

        public ReadDBFileTask(Context parent) {
            localContext = parent;
        }

        @Override
        protected Kanton doInBackground(String... params) {
            // Passes firstTime unboxed, so isFirstTime must have run before. For region.xme the
            // result is the saved Kanton; for any other name it is null.
            return ReadDBFile(localContext, params[0], firstTime);
        }


        /**
         * Shows the spinner and the blinking reload text through a helper thread that posts back
         * to the main thread.
         */
        @Override
        protected void onPreExecute() {
            {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stuff that updates the UI
                                if (mActivityIndicator != null) {
                                    mActivityIndicator.setVisibility(View.VISIBLE);

                                    CSB.setText(mAddress, R.string.region_reload_message);
                                    mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
                                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                    anim.setDuration(500); //You can manage the time of the blink with this parameter
                                    anim.setStartOffset(20);
                                    anim.setRepeatMode(Animation.REVERSE);
                                    anim.setRepeatCount(Animation.INFINITE);
                                    mAddress.startAnimation(anim);
                                }
                            }
                        });
                    }
                };

                thread.start();
            }

        }

        /**
         * readDBFileTask.get returns the result of the task held in that field; a non-null result
         * becomes savedRegion. Then the UI is refreshed, offline mode shows whether search is
         * possible, and location updates are requested in either mode.
         */
        @Override
        protected void onPostExecute(Kanton kanton) {

            try {
                if (readDBFileTask.get() != null) savedRegion = readDBFileTask.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            CSB.setText(mAddress, R.string.region_reload_message);
            mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
            refreshUI();

            if (!isGPS_ON(localContext)) {

                if (isDataLoaded()) {
                    CSB.setText(mAddress, R.string.offline_search_ready);
                } else {
                    CSB.setText(mAddress, R.string.revier_db_not_loaded);
                }
                mActivityIndicator.setVisibility(View.GONE);
                mAddress.clearAnimation();
                mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            // isGPS is set and updates are requested even while the offline switch is checked;
            // startLocationUpdates still requires a location permission.
            isGPS = true;
            startLocationUpdates();

            readDBFileTask.cancel(true);
            localContext.getResources().getString(R.string.app_name);
        }

    }

    /**
     * Four fixed pages in this order: MainFragment, NachbarFragment, KartenFragment and
     * InfoFragment. Titles come from title_section1 to title_section4, upper-cased in the default
     * locale; any position outside 0..3 gives null.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.title_section3).toUpperCase(l);
                case 3:
                    return getString(R.string.title_section4).toUpperCase(l);
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return MainFragment.newInstance(position);
                case 1:
                    return NachbarFragment.newInstance(position);
                case 2:
                    return KartenFragment.newInstance(mContext, position);
                case 3:
                    return InfoFragment.newInstance(mContext, position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }

    }

    /**
     * The ActionBar.TabListener callbacks are left empty; page handling goes through the ViewPager
     * listener set up in onCreate.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }


    /**
     * Both TabColorizer results are 0, a fully transparent colour; they take effect only if this
     * activity is registered through setCustomTabColorizer.
     */
    @Override
    public int getIndicatorColor(int position) {
        return 0;
    }

    @Override
    public int getDividerColor(int position) {
        return 0;
    }

    /**
     * Reads the version text from the app's public store page with Jsoup in the background, then
     * chooses between the update dialog and the EULA.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        Activity localActivity;
        Context localContext;

        public GetVersionCode(Activity activity, Context context) {
            localActivity = activity;
            localContext = context;
        }

        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            try {
                // The version is the own text of the eighth element (index 7) matching the CSS
                // selector, fetched with a 30-second timeout. A page with fewer matches throws,
                // and every exception is logged and yields null.
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=com.solvorio.jagdaufsicht")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select(".hAyfc .htlgb")
                        .get(7)
                        .ownText();
                return newVersion;
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());

                return newVersion;
            }

        }

        /**
         * A different version, ignoring case, shows the update dialog unless the activity is
         * finishing, and then skips the EULA, so getLocation is not called from here. A matching
         * version or a failed lookup goes to Eula.show, and only a true result calls
         * onEulaAgreedTo.
         */
        @Override
        protected void onPostExecute(String onlineVersion) {

            super.onPostExecute(onlineVersion);
            latestVersion = onlineVersion;
            if (latestVersion != null/*  Check Google Play version */) {

                if (!currentVersion.equalsIgnoreCase(latestVersion)/*  Check Google Play version */) {

                    if (!MainActivity.this.isFinishing()) {
                        showUpdateDialog(latestVersion);
                    }

                } else if (Eula.show(localContext, localActivity)) {
                    mActivity.onEulaAgreedTo();
                }
            }
            else if (Eula.show(localContext, localActivity)) {
                mActivity.onEulaAgreedTo();
            }


        }
    }

    /**
     * Ends the session, then removes both downloaded files from the external download folder and
     * redraws through refreshUI. A failed request only shows a toast, so the files stay in place.
     */
    private void logout() {
      final Map<String, String> mHashMap = new HashMap<>();

        String url = "http://nas.example:5000/webapi/auth.cgi?api=SYNO.API.Auth&version=1&method=logout&session=FileStation";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mHashMap.putAll(JsonUtility.jsonToMap(response));
                            MyUtils.removeFile(Environment.getExternalStorageDirectory() + "/download/", "ag_revierdaten.xml");
                            MyUtils.removeFile(Environment.getExternalStorageDirectory() + "/download/", "ag_reviergrenzen.gpx");
                            refreshUI();
                        } catch (JSONException e) {
                            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NetworkError) {
                            Toast.makeText(mContext, "NetworkError", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(mContext, "ServerError", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(mContext, "AuthFailureError", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(mContext, "ParseError", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(mContext, "NoConnectionError", Toast.LENGTH_LONG).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(mContext, "TimeoutError", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "UnknownError", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue
                (this.getApplicationContext());
        requestQueue.add(jsObjRequest);
    }

    /**
     * First link of the update chain: queries the server's API info, keeps the file-list API's
     * path in mPath and calls login. A JSON error or a failed request ends the chain with a toast.
     */
    public void checkServerVersion() {
        // Instantiate the RequestQueue.
        final Map<String, String> mHashMap = new HashMap<>();

        String url = "http://nas.example:5000/webapi/query.cgi?api=SYNO.API.Info&version=1&method=query&query=SYNO.API.Auth,SYNO.FileStation.List";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mHashMap.putAll(JsonUtility.jsonToMap(response));
                            JSONObject datajson = response.getJSONObject("data");
                            JSONObject synojson = datajson.getJSONObject("SYNO.FileStation.List");
                            mPath = synojson.getString("path");
                        login();
                        } catch (JSONException e) {
                            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                         if (error instanceof NetworkError) {
                            Toast.makeText(mContext, "NetworkError", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(mContext, "ServerError", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(mContext, "AuthFailureError", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(mContext, "ParseError", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(mContext, "NoConnectionError", Toast.LENGTH_LONG).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(mContext, "TimeoutError", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mContext, "UnknownError", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        requestQueue.add(jsObjRequest);
    }
}
