package com.solvorio.jagdaufsicht;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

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
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class MainActivity extends AppCompatActivity implements ActionBar.TabListener, SlidingTabLayout.TabColorizer, Eula.OnEulaAgreedTo {

    private LocationCallback locationCallback;
    private static Boolean firstTime = null;
    public static boolean isGPS;
    String currentVersion = null;
    String latestVersion = null;
    public static MyUtils MU;
    public static TextView mElevation;
    public static TextView mAddress;
    public ColorStringBinder CSB = null;
    public AsyncTask<Location, Void, String> getAddressTask = null;
    public AsyncTask<String, Void, Kanton> readDBFileTask = null;
    public Kanton savedRegion = null;
    public static ProgressBar mActivityIndicator; // UI Sperre

    public TextView tvElevation;
    public Location Position = new Location("provider"); // element-> Breitengrad & Längengrad, Höhe, Messgeschwindigkeit (über Grund), Fehler
    public Location Pos1 = new Location("provider"); // element-> Breitengrad & Längengrad, Höhe, Messgeschwindigkeit (über Grund), Fehler
    public Location Pos2 = new Location("provider"); // element-> Breitengrad & Längengrad, Höhe, Messgeschwindigkeit (über Grund), Fehler
    public Integer deltaElevation = 0;
    public ImageView deltaElevationAtoB = null;
    public GoogleMap mMap;
    private FusedLocationProviderClient mFusedLocationClient;
    String mPath = "";

    public Context mContext = this;
    public MainActivity mActivity = this;
    public Location newLocation = new Location("provider");
    public CheckBox checkBoxDistance = null;


    public void openSettings() {
    }

    private  boolean getAddressTaskIsRunning = true;

    protected class GetAddressTask extends AsyncTask<Location, Void, String> {

        Context localContext;

        public GetAddressTask(Context parent) {
            localContext = parent;
        }

        public GetAddressTask() {

        }

        @Override
        protected String doInBackground(Location... params) {
            Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());
            Location location = params[0];
            List <Address> addresses = null;
            String errorMessage = "";
            String addressOutput = "";

            if ((getAddressTask == null) || getAddressTask.isCancelled()) {
                return getString(R.string.net_is_off);
            }

            try {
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

                if (!Strasse.isEmpty()) {
                    addressOutput = getString(R.string.address_output_string, Strasse);
                } else {
                    if (Ort.isEmpty() && !Land.isEmpty()) {

                        addressOutput = getString(R.string.country_output_string, Land);
                    } else if (!Ort.isEmpty() && !Land.isEmpty()) {
                        addressOutput = getString(R.string.city_output_string, Ort, Land);
                    } else {
                        addressOutput = getString(R.string.country_output_string, R.string.no_adress_found);
                    }
                }
                return addressOutput;
            }
        }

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
            if (!s.equals(getString(R.string.net_is_off))) {
                mActivityIndicator.setVisibility(View.GONE);
                CSB.setText(mAddress, s);
                mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
                mAddress.clearAnimation();
            }
            getResources().getString(R.string.app_name);
        }
    }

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
                    while ((ch = responseBody.read()) != -1) {
                        b.append((char) ch);
                    }
                    if (b.indexOf("<elevation>") != -1) {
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
            if (Altitude != null && !Altitude.isNaN()) {
                Position.setAltitude(Altitude);
                if (newLocation != null) newLocation.setAltitude(Altitude);

                if (Pos1.getAltitude() == 0) {
                    Pos1.setAltitude(Altitude);
                } else {
                    Pos2.setAltitude(Altitude);
                }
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

    protected class ReadDBFileTask extends AsyncTask<String, Void, Kanton> {

        Context localContext;

        public ReadDBFileTask(Context parent) {
            localContext = parent;
        }

        @Override
        protected Kanton doInBackground(String... params) {
            Kanton k = ReadDBFile(localContext, params[0], firstTime);
            return k;
        }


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
            isGPS = true;
            mFusedLocationClient.requestLocationUpdates(GpsUtils.getLocationRequest(), locationCallback, null);

            readDBFileTask.cancel(true);
            localContext.getResources().getString(R.string.app_name);
        }

    }

    class LocationContentObserver extends ContentObserver {
        public LocationContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            boolean isGPSEnabled = isGPS_ON(mContext);
            SendGPSStatusNotification(isGPSEnabled);
        }
    }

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

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }


    @Override
    public int getIndicatorColor(int position) {
        return 0;
    }

    @Override
    public int getDividerColor(int position) {
        return 0;
    }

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
