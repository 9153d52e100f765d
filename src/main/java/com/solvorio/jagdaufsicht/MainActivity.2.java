package com.solvorio.jagdaufsicht;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class MainActivity extends AppCompatActivity implements ActionBar.TabListener, SlidingTabLayout.TabColorizer,
        Eula.OnEulaAgreedTo{
    //------- Permissions ---------------------------------
    PermissionManager permission = null;
    //------- Layout -----------------------------------------------------
    public static androidx.appcompat.app.ActionBar actionBar = null;
    EditText searchRevierText = null;
    EditText searchPersonText = null;
    public static SearchView mSearchPersonView;
    public static SearchView mSearchRevierView;
    public static MenuItem searchPersonItem ;
    public static MenuItem searchRevierItem ;
    public static MenuItem saveItem;
    public static MenuItem deleteItem;
    public static MenuItem gMapsItem;
    public static ProgressBar mTouchIndicator = null;
    public ListView mRevierListView;
    public ListView mPersonListView;
    public TextView tvElevation;
    public TextView  tvDistance;
    public ImageView deltaElevationAtoB = null;
    private ArrayAdapter<String> mPersonAdapter;
    private ArrayAdapter<String> mRevierAdapter;
    public CheckBox checkBoxDistance = null;
    //------- Instances -----------------------------------------------------
    public GoogleMap mMap;
    public Context mContext = this;
    public OfflineTools OFT = null;
    public AsyncTask<Location, Void, String> getAddressTask = null;
    public AsyncTask<String, Void, Kanton> readDBFileTask =null;
    public Location Pos1 = new Location("provider");
    public Location Pos2 = new Location("provider");
    //------- Database Update -----------------------------------------------
    /**
     * Daten der Jagdreviere.
     */
    public static Kanton msKanton = null;
    public static Grenzen msGrenzen = null;
    /**
     * Cross Checking der Version.
     */
    public static boolean CVCheckFlag = false;
    public static boolean isGPS = false;
    //------- Survey for safe exit -----------------------------------------------------
    private static long back_pressed;
    //------ Tool Bar Manager ------------------------------------------------------
    public static ToolBarManager TBM = null;
    private static int GPS_ACCURACY = 40;
    //------ Location Services ------------------------------------------------------
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;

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

    public void getLocation() {
        // Check if permissions are granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request permissions
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},1000);
        } else {
            // Updates are requested only when a last known location exists. If getLastLocation()
            // yields null, nothing is requested here and onResume is the next place that starts
            // them.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                if(location != null) {
                    mFusedLocationClient.requestLocationUpdates(GpsUtils.getLocationRequest(), locationCallback, null);
                }
            });
        }
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        // With no current fix, only the GPS_ACCURACY limit of 40 m applies; hasAccuracy() is
        // checked only when a current fix exists.
        if (currentBestLocation == null) {
            // Without a current fix only the accuracy limit counts
            return (location.getAccuracy() <= GPS_ACCURACY);
        }
        // Better only if more accurate than the current fix and within the accuracy limit
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // The int cast drops fractions, so a gain under one metre does not count: 9.5 m against a
        // current 10.0 m gives -0.5, truncated to 0, and the new fix is rejected.
        return accuracyDelta < 0 && location.hasAccuracy() && location.getAccuracy() <= GPS_ACCURACY;
    }
    public static void deleteCache(Context context) {
        // Any failure while clearing the cache is ignored.
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }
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
        // This replaces every display flag at once. 11 is 8 | 2 | 1, so the home-as-up bit (4)
        // stays cleared, matching the call above.
        actionBar.setDisplayOptions(11); // Combination of DISPLAY_USE_LOGO | DISPLAY_SHOW_HOME | DISPLAY_SHOW_TITLE;
        actionBar.setIcon(R.mipmap.ag_jagdaufsicht);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        SpannableStringBuilder SS = new SpannableStringBuilder("AG Jagdaufsicht");
        // The end index 15 is the length of "AG Jagdaufsicht". A different title needs a matching
        // end index, or setSpan throws.
        SS.setSpan(new StyleSpan(Typeface.BOLD), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(SS);
    }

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

    @Override
    protected void onPause() {
        // Updates stop on every pause and are requested again in onResume.
        isGPS = false;
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onPause();
    }
    /** Stops location updates and resets positions, map and views */
    @Override
    protected void onStop(){
        // Positions keep their provider and only have their coordinates set to 0. The map loses
        // its markers and click listener, and the distance views are hidden.
        super.onStop();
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
        // The flag is set to true on every resume, whatever the real GPS state is. onPause, onStop
        // and onLowMemory set it back to false.
        isGPS = true;
        mFusedLocationClient.requestLocationUpdates(GpsUtils.getLocationRequest(), locationCallback, null);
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
        if (getAddressTask != null)
            getAddressTask.cancel(true);
        getAddressTask = null;
        if (readDBFileTask != null)
            readDBFileTask.cancel(true);
        readDBFileTask = null;
        if (msKanton != null) msKanton = null;
        if (msGrenzen != null) msGrenzen = null;
        clearNeighbors();
        // The process ends here. The static fields (msKanton, TBM, the menu items) go with it, so
        // a later launch starts from their initial values.
        System.exit(0);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second press within 3000 ms of the last press closes the activity. The stamp is
        // updated on every press: presses at 0 ms and 2000 ms close, while presses at 0 ms and
        // 4000 ms only show the toast again. The static back_pressed starts at 0, so the first
        // press always shows the toast.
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
        Intent intent = this.getIntent();
        finish();
        startActivity(intent);
    }
    public boolean SendGPSStatusNotification(boolean STATUS) { // prepare initial Button State
        clearMain();
        clearNeighbors();
        if (!STATUS) {
            GoOffline(true);
        }else {
            isGPS = true;
            mFusedLocationClient.requestLocationUpdates(GpsUtils.getLocationRequest(), locationCallback, null);
            isDataLoaded();
            GoOnline();
            // The flag is reset after going online, and the method returns STATUS unchanged.
            CVCheckFlag = false;
            // The extra thread only posts refreshUI back to the UI thread. refreshUI therefore
            // runs on the main thread after the current message has finished, never inside this
            // call.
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
        // Any name containing "region.xme" reads the fixed file region.xme from the files
        // directory, whatever else fileName holds, and returns the parsed Kanton. Other names fill
        // the static msKanton and msGrenzen and return null. Read errors are only printed, so
        // callers must handle null.
        if (fileName.contains("region.xme")){
            Filename file = new Filename((new File(context.getFilesDir(), "region.xme")).getPath(), '\\', '.');
            Serializer serializer = new Persister();
            File source = new File(file.getFullPath());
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
        File cacheDirectory = getCacheDir();
        // The parent of the cache directory is the app's data directory. Everything in it except
        // lib, files and shared_prefs is deleted, so region.xme and preferences survive.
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
     * Deletes depth first and stops at the first child that cannot be deleted. That child's later
     * siblings and the directory itself stay in place, and false is returned.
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
        // The cast needs MarginLayoutParams. The LinearLayout.LayoutParams set just before the
        // call satisfy this.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.setMargins(
                convertDpToPx(left, metrics),
                convertDpToPx(top, metrics),
                convertDpToPx(right, metrics),
                convertDpToPx(bottom, metrics));
        view.setLayoutParams(mlp);
        view.requestLayout();
    }
    private int convertDpToPx(int dp, DisplayMetrics metrics) {
        // Rounds to the nearest pixel. At density 1.5, 10 dp is 15 px; at density 2.0 it is 20 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
    private void setupPersonSearchView() {
        mSearchPersonView = findViewById(R.id.person_search_view);
        mSearchPersonView.setEnabled(false);
        mSearchPersonView.setIconifiedByDefault(false);
        mSearchPersonView.setSubmitButtonEnabled(false);
        mSearchPersonView.setQueryHint(getString(R.string.search_hint_person));
        mPersonListView = findViewById(R.id.person_list_view);
        // msKanton must already be loaded when the menu is created; the adapter takes its names
        // from it.
        mPersonAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, msKanton.getJANamenArray());
        mPersonListView.setAdapter(mPersonAdapter);
        mPersonListView.setTextFilterEnabled(true);
        mPersonListView.setEnabled(false);
        final Filter filter = mPersonAdapter.getFilter();
        // Lists with more than six entries get a fixed height of 6.75 rows, so part of a seventh
        // row shows below. The height comes from row 0 alone: a 48 px row gives (int) 324.0 = 324
        // px.
        if (mPersonAdapter.getCount() > 6) {
            View listItem = mPersonListView.getAdapter().getView(0, null, mPersonListView);
            // measure(0, 0) measures unconstrained, giving the row's natural height before it is
            // laid out.
            listItem.measure(0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(listItem.getMeasuredHeight() * 6.75));
            mPersonListView.setLayoutParams(params);
            setMarginsInDp(mPersonListView, 10, 0, 10, 0);
        }
        mSearchPersonView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query filters with null, which brings back the full list.
                if (TextUtils.isEmpty(newText))
                    filter.filter(null);
                else
                    filter.filter(newText);
                return true;
            }
        });
    }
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

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu, menu); // Inflate the menu; this adds items to the action bar if it is present.
        saveItem = menu.findItem(R.id.action_save);
        deleteItem = menu.findItem(R.id.action_delete);
        gMapsItem = menu.findItem(R.id.action_gmaps);
        searchPersonItem = menu.findItem(R.id.action_search_person);
        searchRevierItem = menu.findItem(R.id.action_search_revier);
        isDataLoaded();

        setupPersonSearchView();
        // Looks up the inner text field of the platform SearchView by its framework id, so that
        // item clicks can write the chosen entry into it.
        final int personSearchText = mSearchPersonView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        searchPersonText = mSearchPersonView.findViewById(personSearchText);
        mPersonListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        searchPersonText.setText(parent.getAdapter().getItem(position).toString());
                        // Only the text before the index from firstOccuranceChar is used as the
                        // search name; the rest of the entry is ignored.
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
                searchRevierText.setText(arg0.getAdapter().getItem(arg2).toString());
                final String _rName = arg0.getAdapter().getItem(arg2).toString();
                int init = firstOccuranceChar(_rName ," ");
                // The Revier search uses the text after the index from firstOccuranceChar,
                // skipping the separator character itself.
                String RevierName =  _rName.substring(init+1, _rName.length());
                OFT.StartSearch(mContext,RevierName , true);
            }
        });
        // TBM is built only after all five menu items have been found, because it keeps them for
        // later toolbar updates.
        TBM = new ToolBarManager(mContext, searchRevierItem,searchPersonItem,saveItem,deleteItem,gMapsItem);
        TBM.setToolBar(isGPS_ON(mContext), isDataLoaded(), isRegionFileExisting(mContext), isValueInPositionField(mContext), false);
        return super.onCreateOptionsMenu(menu);
    }
}
