package com.solvorio.jagdaufsicht;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.PolylineOptions;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Main screen: map, position display, region save/delete, person and revier search, and calls or
 * location messages to the stored contacts.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener, SlidingTabLayout.TabColorizer, Eula.OnEulaAgreedTo {

    public static MyUtils MU;
    public Context mContext = this;
    public MainActivity mActivity = this;

    public CoordinatesValidation CV = null;
    public OfflineTools OFT = null;
    static public ToolBarManager TBM;
    public ColorStringBinder CSB = null;

    static public boolean CH1903 = false;
    static public boolean WGS84DMS = false;
    static public TextView mElevation = null;
    static public TextView mAccuracy = null;
    public Location newLocation = new Location("provider");
    public CheckBox checkBoxAlleReviere = null;
    public CheckBox checkBoxScreenPosition = null;
    public CheckBox checkBoxEnter = null;
    /**
     * Starts true, which lets refreshUI launch address lookups from the first refresh on.
     */
    private boolean getAddressTaskIsRunning = true;
    public GoogleMap mMap;
    public AsyncTask<Location, Void, String> getAddressTask = null;
    public Kanton savedRegion = null;
    public Location Position = new Location("provider");
    public Location ch1903Position = new Location("provider");
    public Button sendButton;

    /**
     * Contact data lives in static fields. Each person group pairs a mobile and a landline number
     * with one image button; the JA and STV groups read revier slot 0, NBR1 reads slot 1 and NBR2
     * reads slot 2.
     */
    public static String JAMobile = null;
    public static String JANetz = null;
    public static String JaName = null;
    public static ImageButton JAImageButton3 = null;

    public static String Stv1Name = null;
    public static String STV1Mobile = null;
    public static String STV1Netz = null;
    public static ImageButton STV1ImageButton03 = null;

    public static String Stv2Name = null;
    public static String STV2Mobile = null;
    public static String STV2Netz = null;
    public static ImageButton STV2ImageButton03 = null;

    public static String NBR1JaName = null;
    public static String NBR1JAMobile = null;
    public static String NBR1JANetz = null;
    public static ImageButton NBR1JAImageButton3 = null;

    public static String NBR1Stv1Name = null;
    public static String NBR1STVMobile = null;
    public static String NBR1STVNetz = null;
    public static ImageButton NBR1STVImageButton03 = null;

    public static String NBR2JaName = null;
    public static String NBR2JAMobile = null;
    public static String NBR2JANetz = null;
    public static ImageButton NBR2JAImageButton3 = null;

    public static String NBR2Stv1Name = null;
    public static String NBR2STVMobile = null;
    public static String NBR2STVNetz = null;
    public static ImageButton NBR2STVImageButton03 = null;

    public TextView tvDistance;
    public TextView tvElevation;
    public EvaluateNeighbor neighbors = null;
    public ImageView deltaElevationAtoB = null;
    static public Kanton msKanton = null;
    static public SearchView mSearchPersonView = null;
    // For searching a person or a revier
    static public SearchView mSearchRevierView = null;
    public ListView mPersonListView;
    public ListView mRevierListView;
    EditText searchRevierText = null;
    EditText searchPersonText = null;
    /**
     * -1 until a region is chosen; the send methods index the region list with it.
     */
    int regionIdx = -1;



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        // Delete and save both act on savedRegion, whichever region it currently holds.
        if (id == R.id.action_delete) {
            OFT.deleteRegion(mContext, savedRegion);
            return true;
        }

        if (id == R.id.action_save) {
            OFT.saveRegion(mContext, savedRegion);
            return true;
        }
        if (id == R.id.action_gmaps) {
            // Directions open only when isGPS_ON reports false and Position is set; in every other
            // case the item is still consumed by returning true.
            if (!mActivity.isGPS_ON(mActivity) && mActivity.Position != null) {
                // Double.toString always uses a dot as the decimal separator, whatever the locale,
                // so latitude 47.39 and longitude 8.04 give "daddr=47.39,8.04".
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
        // Uses isEnabled of the person search as the toggle state. Either branch leaves the revier
        // search hidden, so at most one search view is ever shown.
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

        // Mirror of the person toggle with the roles swapped: opening the revier search always
        // closes the person search.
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

    private Intent getLauncherIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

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

        // Request code and notification id share 1001. With FLAG_UPDATE_CURRENT a repeat call
        // updates the existing PendingIntent and replaces the shown notification rather than
        // stacking a new one.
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
        // No initial delay, then one vibration of 5000 ms.
        mBuilder.setVibrate(new long[]{0, 5000});
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Ongoing blocks swiping the notification away; with auto-cancel set above it disappears
        // only when tapped.
        mBuilder.setOngoing(true);

        mBuilder.setContentIntent(launchIntent);
        // Pass the Notification to the NotificationManager:
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Asks for confirmation first; the call is placed only after the positive button.
     */
    public void callPhoneNumber(String number, ImageButton imageButton, boolean mobil) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.confirmtitletel);
        builder.setMessage(getString(R.string.confirmtexttel)).
                setIcon(R.drawable.question).setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The number goes into the tel: URI unchanged.
                callIntent.setData(Uri.parse("tel:" + number));

                // From API 23 the call starts only if CALL_PHONE is already granted. Without it,
                // the dialog closes and nothing happens, since no permission request is made here.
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
     * Reports whether the package manager knows the given package; a lookup miss is the only
     * failure caught.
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

    private void sendWhatsApp(String sendto, String message) {
        boolean isWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp");
        if (isWhatsappInstalled) {
            String newPhoneNumber = sendto.replace("+", "").replace(" ","");
            String messsageToSend = message;
            // The MAIN action set here is replaced by ACTION_SEND on the next line.
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, messsageToSend);
            sendIntent.setType("text/plain");
            // Pinning the package skips the chooser and delivers straight to the app checked
            // above.
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra("jid", newPhoneNumber + "@s.whatsapp.net");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(sendIntent);

        } else {
            Toast.makeText(getBaseContext(), getString(R.string.not_whatsapp_app), Toast.LENGTH_LONG).show();
            // Not installed: the user is sent to the store listing instead of getting a message
            // sent.
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    /**
     * Despite the name, this opens a chooser so the user picks the sending app; the text holds a
     * timestamp, the receiver, the number and a map link.
     */
    public void sendLocationSMS(String name, String phoneNumber, Location loc, final ImageButton imageButton) {

        // Default locale: weekday, day, month name and year written together without a space, then
        // 24-hour time.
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

    public void callJaMobile(View v) {

        // Numbers containing "unbestimmt" mark an unknown contact and are never dialed; null is
        // skipped too.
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

        // Prefers newLocation and falls back to Position only when newLocation is null.
        if ( (newLocation != null) || (Position != null) ) {
            if (JAMobile != null && !JAMobile.contains("unbestimmt")) {
                // regionIdx starts at -1 and must point at a loaded region before any send method
                // runs; that region's Reviere array needs at least 1, 2 or 3 entries for slots 0,
                // 1 and 2.
                Reviere[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                // Re-reads the name from slot 0 on every send and overwrites the static field, so
                // the message carries the current revier's name.
                JaName = mRevier[0].getJagdaufsicht();
                sendLocationSMS(JaName, JAMobile, (newLocation!=null?newLocation:Position), JAImageButton3);
            }
        }
    }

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

    public void sendStv1SMS(View v) {
        if ( (newLocation != null) || (Position != null) ) {
            if (STV1Mobile != null && !STV1Mobile.contains("unbestimmt")) {
                Reviere[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                Stv1Name = mRevier[0].getJagdaufsichtStv1();
                sendLocationSMS(Stv1Name, STV1Mobile, (newLocation!=null?newLocation:Position), STV1ImageButton03);
            }
        }
    }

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

    public void sendStv2SMS(View v) {
        if ( (newLocation != null) || (Position != null) ) {
            if (STV2Mobile != null && !STV2Mobile.contains("unbestimmt")) {
                Reviere[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                Stv2Name = mRevier[0].getJagdaufsichtStv2();
                sendLocationSMS(Stv2Name, STV2Mobile, (newLocation!=null?newLocation:Position), STV2ImageButton03);
            }
        }
    }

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

    public void sendNBR1JaSMS(View v) {

        if ( (newLocation != null) || (Position != null) ) {
            if (NBR1JAMobile != null && !NBR1JAMobile.contains("unbestimmt")) {
                Reviere[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                NBR1JaName = mRevier[1].getJagdaufsicht();
                sendLocationSMS(NBR1JaName, NBR1JAMobile, (newLocation!=null?newLocation:Position), NBR1JAImageButton3);
            }
        }
    }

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

    public void sendNBR1StvSMS(View v) {
        if ( (newLocation != null) || (Position != null) ) {
            if (NBR1STVMobile != null && !NBR1STVMobile.contains("unbestimmt")) {
                Reviere[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                NBR1Stv1Name = mRevier[1].getJagdaufsichtStv1();
                sendLocationSMS(NBR1Stv1Name, NBR1STVMobile, (newLocation != null ? newLocation : Position), NBR1STVImageButton03);
            }
        }
    }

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

    public void sendNBR2JaSMS(View v) {

        if ( (newLocation != null) || (Position != null) ) {
            if (NBR2JAMobile != null && !NBR2JAMobile.contains("unbestimmt")) {
                Reviere[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                NBR2JaName = mRevier[2].getJagdaufsicht();
                sendLocationSMS(NBR2JaName, NBR2JAMobile, (newLocation!=null?newLocation:Position), NBR2JAImageButton3);
            }
        }
    }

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

    public void sendNBR2StvSMS(View v) {
        if ( (newLocation != null) || (Position != null) ) {
            if (NBR2STVMobile != null && !NBR2STVMobile.contains("unbestimmt")) {
                Reviere[] mRevier = ((Region) msKanton.getRegionList().get(regionIdx)).getReviere();
                NBR2Stv1Name = mRevier[2].getJagdaufsichtStv1();
                sendLocationSMS(NBR2Stv1Name, NBR2STVMobile, (newLocation != null ? newLocation : Position), NBR2STVImageButton03);
            }
        }
    }

    /**
     * Redraws only when a location exists, data is loaded and the map is ready. Any exception is
     * printed and swallowed, so a failure midway leaves the screen partly updated.
     */
    public void refreshUI() {
        if ( (newLocation != null) && (isDataLoaded()) ) {
            if (mMap != null) {
                try {
                    // clear() removes every overlay, so the border polylines must be added again
                    // after it, not before.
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

                    // Old neighbor state is cleared before a new EvaluateNeighbor is built for the
                    // current coordinates.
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
                    // Display format priority: CH1903 wins over WGS84DMS, and decimal WGS84 is the
                    // default. The CH1903 branch reads ch1903Position, not newLocation.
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
                    // Accuracy is shown rounded, in metres.
                    CSB.setText(mAccuracy, getString(R.string.accuracy) + " " + MU.round(newLocation.getAccuracy()) + " m");
                    // Get ELEVATION ...
                    String GOOGLE_ELEVATION_REQUEST_FORMAT = "https://maps.googleapis.com/maps/api/elevation/xml?locations=" +
                            String.valueOf(newLocation.getLatitude()) + "," + String.valueOf(newLocation.getLongitude()) +
                            "&key=YOUR_API_KEY";
                    GetElevationFromGoogleMaps mRet = new GetElevationFromGoogleMaps();
                    // Runs asynchronously, so elevation text arrives after refreshUI returns;
                    // every refresh starts a new request.
                    mRet.execute(GOOGLE_ELEVATION_REQUEST_FORMAT);


                    // The flag starts true, so every refresh starts a new address lookup while it
                    // stays true. The field keeps only the latest task, and earlier ones are not
                    // cancelled here.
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
     * Returns a fresh task each call and does not store it in the getAddressTask field.
     */
    public GetAddressTask getAddressTask(Context ctx) {
        return new GetAddressTask(ctx);
    }

}
