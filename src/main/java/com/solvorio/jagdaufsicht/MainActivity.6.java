package com.solvorio.jagdaufsicht;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;

/**
 * The platform Switch is used rather than SwitchCompat, so that lint warning is suppressed.
 */
@SuppressLint("UseSwitchCompatOrMaterialCode")
public class MainActivity extends AppCompatActivity implements
        ActionBar.TabListener,
        SlidingTabLayout.TabColorizer,
        Eula.OnEulaAgreedTo
{

    /**
     * Fallback camera centre used when the offline map shows the whole canton.
     */
    static double AARGAULATITUDE = 47.4;
    static double AARGAULONGITUDE = 8.1;
    /**
     * Captured when the instance is created. All dialogs and file paths in this class use this
     * context.
     */
    public Context mContext = MainActivity.this;
    public static MyUtils MU;
    public static Kanton msKanton;
    public static Grenzen msGrenzen;
    public static ToolBarManager TBM;

    private LocationCallback locationCallback;
    public static TextView mAccuracy;
    public static TextView mAddress;
    public TextView mAccuracyMap;
    public static TextView mElevation;
    public TextView mLatLngMap;
    public static TextView mReviername;
    public static SearchView mSearchRevierView;
    public static SearchView mSearchPersonView;
    public CoordinatesValidation CV = null;
    public OfflineTools OFT = null;
    public ColorStringBinder CSB = null;
    public static ProgressBar mActivityIndicator;
    public static ProgressBar mNeighborIndicator;
    public static ProgressBar mTouchIndicator;
    private FusedLocationProviderClient mFusedLocationClient;
    public static boolean isGPS;
    public static Switch switchOnlineOffline;
    public CheckBox checkBoxAlleReviere = null;
    public CheckBox checkBoxScreenPosition = null;
    public CheckBox checkBoxEnter = null;
    public AsyncTask<String, Void, Kanton> readDBFileTask = null;
    public Button sendButton;
    /**
     * Both flags start as true until a task reports otherwise.
     */
    private boolean getAddressTaskIsRunning = true;
    private boolean getReadDBFileTaskIsRunning = true;

    public MapView mapView;
    public GoogleMap mMap;

    SlidingTabLayout slidingTabLayout;

    public Kanton savedRegion = null;

    public void showSettingsAlert(final Context context) {
        String alertTitle, alertMessage;
        // With no GPS sensor, the dialog offers only OK, and OK switches to offline mode.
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
                            // Same offline setup as the Offline button, but no location updates
                            // are removed because the device has no GPS sensor.
                            if (isRegionFileExisting(mContext)) {
                                OFT.loadRegion(mContext, savedRegion, "region.xme");
                                // TBM is static and may not be set yet, so the toolbar update is
                                // skipped in that case.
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
                                        readDBFileTask = new ReadDBFileTask(mContext);
                                        // The thread-pool executor lets this read run alongside
                                        // other AsyncTasks instead of queueing behind them on the
                                        // serial default executor.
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
            // Network availability picks between the plain "GPS off" text and the "GPS and mobile
            // data off" text.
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
                // When location is already on, the dialog is built with neither title nor message.
                alertTitle = null;
                alertMessage = null;
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            alertDialog.setTitle(alertTitle);
            alertDialog.setMessage(alertMessage)
                    .setIcon(R.drawable.fail)
                    .setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The three checkboxes are only shown in offline mode, so they are
                            // hidden when staying online.
                            checkBoxAlleReviere.setVisibility(View.INVISIBLE);
                            checkBoxScreenPosition.setVisibility(View.INVISIBLE);
                            checkBoxEnter.setVisibility(View.INVISIBLE);
                            if (!GpsUtils.isNETWORKAvailable(mContext)) {
                                // The roaming settings screen is opened only if some activity can
                                // handle the intent. Starting an unresolved intent would throw.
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
                        public void onClick(DialogInterface dialog, int which) {
                            // Going offline clears isGPS and stops location updates, so no later
                            // fix overwrites the offline texts set below.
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
                            // A saved region.xme takes priority over the full data set. The
                            // toolbar is refreshed after loading so it reflects the loaded region.
                            if (isRegionFileExisting(mContext)) {
                                OFT.loadRegion(mContext, savedRegion, "region.xme");
                                if (TBM != null) {
                                    TBM.setToolBar(isGPS_ON(mContext), isDataLoaded(), isRegionFileExisting(mContext), isValueInPositionField(mContext), false);
                                }
                                // isDataLoaded() loads any missing data as a side effect of this
                                // check.
                                if (!isDataLoaded()) {
                                    if (isReadDBFileTaskIsRunning()) {
                                        mActivityIndicator.setVisibility(View.VISIBLE);
                                        CSB.setText(mAddress, R.string.region_reload_message);
                                        mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
                                        // The alpha fades 0 to 1 over 500 ms, then reverses, so
                                        // one blink takes 1000 ms. It repeats until
                                        // clearAnimation() is called on mAddress.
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
                                        // With no region file, the map falls back to the canton
                                        // outline centred on 47.4/8.1 at zoom 9. This is skipped
                                        // if the map is not ready yet.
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
                            // A checked switch means offline. isGPS_ON() relies on this and
                            // returns false while the switch is checked.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones used when the state is restored.
        outState.putBoolean("getAddressTaskIsRunning", getAddressTaskIsRunning);
        outState.putBoolean("getReadDBFileTaskIsRunning", isReadDBFileTaskIsRunning());
    }

    /**
     * True when the district name shows the "unknown" string. A null view gives false.
     */
    public boolean isSreenEmpty(Context context) {
        boolean TBB = false;
        if (mReviername != null) {
            TBB = mReviername.getText().toString().contains(context.getResources().getString(R.string.unknown));
        }
        return TBB;
    }

    /**
     * True only when the send button text contains neither the offline nor the default-location
     * string. A null button gives false.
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
     * True only when the switch is unchecked (online) and the device location mode is sensors-only
     * or high accuracy. A checked switch always gives false, and a null switch gives false.
     */
    boolean isGPS_ON(Context context) {
        boolean TBB = false;
        if (switchOnlineOffline != null) {
            if (!switchOnlineOffline.isChecked()) {
                // From API 19 the answer comes from the secure LOCATION_MODE setting, read as 0
                // (off) when missing. On older devices the isGPS flag is used instead.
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
     * Same location-mode test as isGPS_ON, but it ignores the online/offline switch.
     */
    boolean GPSCheck(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Check if the GPS setting is currently enabled on the device.
            int LocationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
            return LocationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY || LocationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else return isGPS;
    }


    protected void hideSoftKeyBoard() {
        mSearchRevierView.clearFocus();
        mSearchRevierView.setIconified(true);
        mSearchPersonView.clearFocus();
        mSearchPersonView.setIconified(true);
    }

    /**
     * Returns true on every path. Whatever is still missing is loaded here as a side effect: the
     * file is first copied from the files directory into the cache directory, then read. A read
     * exception is only printed, so a caller that needs the data must check msKanton and msGrenzen
     * itself.
     */
    public boolean isDataLoaded() {
        if (msKanton != null && msGrenzen != null) {
            return true;
        }
        else {
            if (msKanton == null) {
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
            return true;
        }
    }

    public boolean isRegionFileExisting(Context context) {
        File file = new File(context.getFilesDir(), "region.xme");
        return file.exists();
    }

    /**
     * Reports the flag that is saved in onSaveInstanceState. It does not query readDBFileTask.
     */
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
     * The context argument is not used, and each call returns a new instance.
     */
    public GetElevationFromGoogleMaps getElevationFromGoogleMaps(Context context) {
        return new GetElevationFromGoogleMaps();
    }

}
