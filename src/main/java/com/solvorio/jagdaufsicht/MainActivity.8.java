package com.solvorio.jagdaufsicht;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ActionBar.TabListener,
		SlidingTabLayout.TabColorizer, Eula.OnEulaAgreedTo {
	
	public Location ch1903Position = new Location("provider");
	public static Kanton msKanton;
	public static Grenzen msGrenzen;
	private LocationCallback locationCallback;
	
	public static boolean isGPS;
	Dialog dialog;
  public static Date currentJADate, currentRGDate;
	public static boolean CH1903 = false;
	static int CH1903maxEast = 833870;
	static int CH1903maxNorth = 295940;
	static int CH1903minEast = 485420;
	static int CH1903minNorth = 75290;
	String currentVersion = null;
	private FusedLocationProviderClient mFusedLocationClient;

  public static TextView dbjadatum;
  public static TextView dbrgdatum;
  public static TextView versionName;

	String mLastModDateDateStr_JA, mLastModDateDateStr_RG;
	Date mLastModDateDate_JA, mLastModDateDate_RG;
	String mSid = "";
	public Context mContext = this;
	public MainActivity mActivity = this;
	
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

    builder.setCancelable(false);
    dialog = builder.show();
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
      if (requestCode == 1001) {
			isGPS = true; // flag maintain before get location
			mFusedLocationClient.requestLocationUpdates(GpsUtils.getLocationRequest(), locationCallback, null);
      }
    }
		if (resultCode == Activity.RESULT_CANCELED) {
			isGPS = false;
			if (mFusedLocationClient != null) {
				mFusedLocationClient.removeLocationUpdates(locationCallback);
			}
			GoOffline(true);
    }
  }


    //region getCacheDir()
    void writeToFile(String data, String downloadPath, String fileName) {
		try {
			File deviceFile = new File(downloadPath + fileName);
			if (!deviceFile.exists()) {
				deviceFile.createNewFile();
			}

			BufferedWriter writer = Files.newBufferedWriter(deviceFile.toPath(), Charset.forName("ISO-8859-1"));
			writer.append(data);
			writer.flush();
			writer.close();
		} catch (IOException e) {
		}
	}
	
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

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(jsonObjectRequest);

    }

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

    public void getJADaten() {
        String url = "http://nas.example:5000/webapi/entry.cgi?api=SYNO.FileStation.Download&version=2&method=download&path=%5B%22%2Fagjagdaufsicht%2Fag_revierdaten.xml%22%5D&mode=download&_sid=" + mSid;
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    String downloadPath = Environment.getExternalStorageDirectory() + "/download/";
                    writeToFile(response, downloadPath, "ag_revierdaten.xml");
                    FileUtils.copyFile(mContext, new File(downloadPath + "ag_revierdaten.xml"), new File(mContext.getFilesDir() + "/ag_revierdaten.xml"));
                    MyUtils.moveFile(downloadPath, "ag_revierdaten.xml", mContext.getCacheDir() + "/");

                    try {
                        msKanton = ReadFile.readXMLFile(mContext, "ag_revierdaten.xml", isFirstTime(mContext));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.download_revier), Toast.LENGTH_SHORT).show();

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

    public void getRGDaten() {
        String url = "http://nas.example:5000/webapi/entry.cgi?api=SYNO.FileStation.Download&version=2&method=download&path=%5B%22%2Fagjagdaufsicht%2Fag_reviergrenzen.gpx%22%5D&mode=download&_sid=" + mSid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    String downloadPath = Environment.getExternalStorageDirectory() + "/download/";
                    writeToFile(response, downloadPath, "ag_reviergrenzen.gpx");
                    FileUtils.copyFile(mContext, new File(downloadPath + "ag_reviergrenzen.gpx"), new File(mContext.getFilesDir() + "/ag_reviergrenzen.gpx"));
                    MyUtils.moveFile(downloadPath, "ag_reviergrenzen.gpx", mContext.getCacheDir() + "/");

                    try {
                        msGrenzen = ReadFile.readGPXFile(mContext, isFirstTime(mContext));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.download_border), Toast.LENGTH_SHORT).show();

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
	
}
