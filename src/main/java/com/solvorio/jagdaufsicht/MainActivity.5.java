package com.solvorio.jagdaufsicht;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

/**
 * Most view and contact fields are static, so they are shared across instances and survive
 * recreation of the activity until the mode switches reset them.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener,SlidingTabLayout.TabColorizer, Eula.OnEulaAgreedTo {

	public static String Reviernummer;
	public static String Reviername;
	public static String JaName;
	public static String Stv1Name;
	public static String Stv2Name;
	public static String JAMobile;
	public static String JANetz;
	public static String STV1Mobile;
	public static String STV1Netz;
	public static String STV2Mobile;
	public static String STV2Netz;

	public static String NBR1JAMobile;
	public static String NBR1JANetz;
	public static String NBR1STVMobile;
	public static String NBR1STVNetz;

	public static String NBR2JAMobile;
	public static String NBR2JANetz;
	public static String NBR2STVMobile;
	public static String NBR2STVNetz;

	public static TextView mAccuracy;
	public static TextView mElevation;
	public static TextView mAddress;
	public static TextView mNBR2Reviername;
	public static TextView mNBR2Reviernummer;
	public static TextView mNBR2JaName;
	public static TextView mNBR2StvName;

	public static Switch switchOnlineOffline;

	public static ImageButton NBR2JAImageButton1;
	public static ImageButton NBR2JAImageButton2;
	public static ImageButton NBR2JAImageButton3;
	public static ImageButton NBR2STVImageButton01;
	public static ImageButton NBR2STVImageButton02;
	public static ImageButton NBR2STVImageButton03;

	public static ProgressBar mActivityIndicator;
	public static ProgressBar mTouchIndicator;
	public static ProgressBar mNeighborIndicator;

	public static ToolBarManager TBM;

	public TextView mAccuracyMap;
	public TextView mLatLngMap;
	public TextView tvDistance;
	public TextView tvElevation;

	public ImageView deltaElevationAtoB = null;

	public MapView mapView;
	public GoogleMap mMap;

	public static Kanton msKanton;
	public static Grenzen msGrenzen;

	public static MyUtils MU;

	public static boolean isGPS;

	public Context mContext = this;
	public CoordinatesValidation CV = null;
	public OfflineTools OFT = null;
	public ColorStringBinder CSB = null;

	private FusedLocationProviderClient mFusedLocationClient;
	private LocationCallback locationCallback;
	public Location newLocation = new Location("provider");
	public Location currentBestLocation = null;

	public CheckBox checkBoxAlleReviere = null;
	public CheckBox checkBoxScreenPosition = null;
	public CheckBox checkBoxEnter = null;
	public CheckBox checkBoxDistance = null;

	public Button sendButton;

    public View mFindLocationContainer = null;
    public AsyncTask<Location, Void, String> getAddressTask = null;
	public AsyncTask<String, Void, Kanton> readDBFileTask = null;

	/**
	 * These are the camera centre for the offline canton overview.
	 */
	static double AARGAULATITUDE = 47.4;
	static double AARGAULONGITUDE = 8.1;
	public Kanton savedRegion=null;

	/**
	 * Fills the second neighbour panel from the region matching boundary entry nbrNumber. Fields
	 * containing "unbestimmt" show the unknown text in red and disable their buttons. msKanton and
	 * msGrenzen must be loaded and nbrNumber must be a valid boundary index.
	 */
	public synchronized void UpdateUINeighbor2(int nbrNumber)
	{
		// The manual-search checkboxes are shown only while GPS is off.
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

		// Converts the boundary list index into a region list index by revier number; all lookups
		// below use that region's third revier entry, so the Reviere array must have at least
		// three elements.
		int ntest= MU.Grenzen2Region(msGrenzen.getGrenzeList().get(nbrNumber).getRevNummer(),msKanton);

		if (!msKanton.getRegionList().get(ntest).getReviere()[2].getName().contains("unbestimmt")) {
			mNBR2Reviername.setTextColor(Color.GREEN);
			mNBR2Reviername.setText(msKanton.getRegionList().get(ntest).getReviere()[2].getName());
		}else {
			mNBR2Reviername.setTextColor(Color.RED);
			mNBR2Reviername.setText(R.string.unknown);
		}
		if (!msKanton.getRegionList().get(ntest).getReviere()[2].getNummer().contains("unbestimmt")) {
			mNBR2Reviernummer.setTextColor(Color.GREEN);
			mNBR2Reviernummer.setText(msKanton.getRegionList().get(ntest).getReviere()[2].getNummer());
		}else
		{
			mNBR2Reviernummer.setTextColor(Color.RED);
			mNBR2Reviernummer.setText(R.string.unknown);
		}
		if (!msKanton.getRegionList().get(ntest).getReviere()[2].getJagdaufsicht().contains("unbestimmt")) {
			mNBR2JaName.setTextColor(Color.GREEN);
			mNBR2JaName.setText(msKanton.getRegionList().get(ntest).getReviere()[2].getJagdaufsicht());
		}
		else {
			mNBR2JaName.setTextColor(Color.RED);
			mNBR2JaName.setText(R.string.unknown);
		}

		// The mobile number is stored in both branches, so NBR2JAMobile holds the raw value even
		// when it is undetermined; only the button state differs.
		if (!msKanton.getRegionList().get(ntest).getReviere()[2].getJAMobile().contains("unbestimmt")) {
			NBR2JAMobile=msKanton.getRegionList().get(ntest).getReviere()[2].getJAMobile();
			// Phone and GPS-SMS buttons share the mobile number check; the landline button depends
			// only on the Netz value.
			NBR2JAImageButton1.setImageDrawable(getResources().getDrawable(R.drawable.phone));
			NBR2JAImageButton1.setEnabled(true);
			NBR2JAImageButton3.setImageDrawable(getResources().getDrawable(R.drawable.gpssms));
			NBR2JAImageButton3.setEnabled(true);
		}
		else {
			NBR2JAMobile=msKanton.getRegionList().get(ntest).getReviere()[2].getJAMobile();
			NBR2JAImageButton1.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
			NBR2JAImageButton1.setEnabled(false);
			NBR2JAImageButton3.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));
			NBR2JAImageButton3.setEnabled(false);
		}
		if (!msKanton.getRegionList().get(ntest).getReviere()[2].getJANetz().contains("unbestimmt")) {
			NBR2JANetz=msKanton.getRegionList().get(ntest).getReviere()[2].getJANetz();
			NBR2JAImageButton2.setImageDrawable(getResources().getDrawable(R.drawable.telephony));
			NBR2JAImageButton2.setEnabled(true);
		}else {
			NBR2JANetz=msKanton.getRegionList().get(ntest).getReviere()[2].getJANetz();
			NBR2JAImageButton2.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
			NBR2JAImageButton2.setEnabled(false);
		}
		if (!msKanton.getRegionList().get(ntest).getReviere()[2].getJagdaufsichtStv1().contains("unbestimmt")) {
			mNBR2StvName.setTextColor(Color.GREEN);
			mNBR2StvName.setText(msKanton.getRegionList().get(ntest).getReviere()[2].getJagdaufsichtStv1());
		}else {
			mNBR2StvName.setTextColor(Color.RED);
			mNBR2StvName.setText(R.string.unknown);
		}
		if (!msKanton.getRegionList().get(ntest).getReviere()[2].getSTV1Mobile().contains("unbestimmt")) {
			NBR2STVMobile=msKanton.getRegionList().get(ntest).getReviere()[2].getSTV1Mobile();
			NBR2STVImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phone));
			NBR2STVImageButton01.setEnabled(true);
			NBR2STVImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssms));
			NBR2STVImageButton03.setEnabled(true);
		}else {
			NBR2STVMobile=msKanton.getRegionList().get(ntest).getReviere()[2].getSTV1Mobile();
			NBR2STVImageButton01.setImageDrawable(getResources().getDrawable(R.drawable.phonegrey));
			NBR2STVImageButton01.setEnabled(false);
			NBR2STVImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssmsgrey));
			NBR2STVImageButton03.setEnabled(false);
		}
		if (!msKanton.getRegionList().get(ntest).getReviere()[2].getSTV1Netz().contains("unbestimmt")) {
			NBR2STVNetz=msKanton.getRegionList().get(ntest).getReviere()[2].getSTV1Netz();
			NBR2STVImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephony));
			NBR2STVImageButton02.setEnabled(true);
		}else {
			NBR2STVNetz=msKanton.getRegionList().get(ntest).getReviere()[2].getSTV1Netz();
			NBR2STVImageButton02.setImageDrawable(getResources().getDrawable(R.drawable.telephonygrey));
			NBR2STVImageButton02.setEnabled(false);
		}

		// Exact equality is tested here, unlike the contains checks above; the revier number is
		// then mapped back to a boundary index to get the polygon and area for the blue marker.
		if(!msKanton.getRegionList().get(ntest).getReviere()[2].getNummer().equals("unbestimmt")){
			int ntest1= MU.Region2Grenzen(msKanton.getRegionList().get(ntest).getReviere()[2].getNummer(),msGrenzen);
			MU.AddMarkerAndBorder(this, this,msKanton,msGrenzen.getGrenzeList().get(ntest1).getRevArea(),msKanton.getRegionList().get(ntest).getReviere()[2].getName(),msGrenzen.getGrenzeList().get(ntest1).getKoordinaten().getPolygonPtList(), Color.BLUE);
		}
	}

	/**
	 * Switches to offline mode. It stops location updates, cancels pending address and database
	 * tasks, clears all contact fields, and then shows either the saved region or, if
	 * DisplaySolvorio is set, the canton outline.
	 */
	public void GoOffline(boolean DisplaySolvorio)
	{
		// A checked switch means offline; GoOnline unchecks it.
		switchOnlineOffline.setChecked(true);
		switchOnlineOffline.setSwitchTextAppearance(mContext,R.style.offline);

		sendButton.setClickable(false);
		sendButton.setLongClickable(false);
		CSB.setText(sendButton,R.string.offline);
		CSB.setText(mAccuracy,R.string.offline);
		CSB.setText(mElevation,R.string.offline);

		CSB.setText(mLatLngMap,R.string.offline);
		CSB.setText(mAccuracyMap,R.string.offline);

		// isGPS is cleared before the toolbar is rebuilt below, so the toolbar reflects offline
		// state.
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
		if (mMap != null) {
			mMap.setOnMapClickListener(null);
			mMap.clear();
		}
		if (mapView != null) {
			mapView.invalidate();
		}


		// The checkboxes become visible in offline mode and are always reset to unchecked.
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
			// The address field tells the user whether offline search can run, based on whether
			// the revier database is loaded.
			if (isDataLoaded()) CSB.setText(mAddress, R.string.offline_search_ready);
			else CSB.setText(mAddress, R.string.revier_db_not_loaded);
			mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		// newLocation starts out non-null but is null after going offline; later readers must
		// handle that.
		if(newLocation!=null)newLocation=null;
		// Both task references are nulled after cancelling, so a later null check sees nothing
		// pending.
		if(getAddressTask != null) getAddressTask.cancel(true);
		getAddressTask=null;
		if(readDBFileTask != null) readDBFileTask.cancel(true);
		readDBFileTask=null;

		Reviername=null;
		Reviernummer=null;
		JaName=null;
		Stv1Name=null;
		Stv2Name=null;
		JAMobile=null;
		JANetz=null;
		STV1Mobile=null;
		STV1Netz=null;
		NBR1JAMobile=null;
		NBR1JANetz=null;
		NBR1STVMobile=null;
		NBR1STVNetz=null;
		NBR2JAMobile=null;
		NBR2JANetz=null;
		NBR2STVMobile=null;
		NBR2STVNetz=null;

		clearMain();
		clearNBR1();
		clearNBR2();

		// A saved region takes precedence over the default canton overview
		if(isRegionFileExisting(this)){
			OFT.loadRegion(mContext, savedRegion, "region.xme");
		}else if (DisplaySolvorio) {
			if (mMap != null) {
				mMap.addPolyline(MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon()));
				// Centres on 47.4 N, 8.1 E and then animates to zoom 9, wide enough to show the
				// whole canton outline.
				mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(AARGAULATITUDE, AARGAULONGITUDE)));
				mMap.animateCamera(CameraUpdateFactory.zoomTo(9.0f));
			}
		}
		if(TBM != null) TBM.setToolBar(isGPS_ON(mContext),isDataLoaded(),isRegionFileExisting(mContext),isValueInPositionField(mContext),false);
		// These views are used without null checks, so both mode switches must only run after they
		// are bound.
		tvDistance.setVisibility(View.INVISIBLE);
		tvDistance.setText("");
		tvElevation.setVisibility(View.INVISIBLE);
		tvElevation.setText("");
		deltaElevationAtoB.setVisibility(View.INVISIBLE);
	}

	/**
	 * Switches to online mode, which is the reverse of GoOffline. It restarts location updates,
	 * re-enables the send button and starts the blinking placeholders.
	 */
	public void GoOnline() {
		switchOnlineOffline.setChecked(false);
		switchOnlineOffline.setSwitchTextAppearance(mContext,R.style.online);

		// Resetting this means no fix from an earlier session is kept as the best location.
		currentBestLocation = null;

			// The license check runs only when coming from non-GPS state; location updates are
			// requested in either case.
			if (!isGPS) {
				checkGPSLicense();
			}
			// A null Looper delivers callbacks on the calling thread's looper. Unlike in
			// GoOffline, mFusedLocationClient is not null-checked here, so it must already exist.
			mFusedLocationClient.requestLocationUpdates(GpsUtils.getLocationRequest(), locationCallback, null);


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

		// The manual location entry and the keyboard are hidden while online.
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

		// Alpha goes 0 to 1 over 500 ms, then reverses without end: one full blink takes 1 s,
		// starting after 20 ms.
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

		// This overwrites the elevation text set above and swaps in anim5, the instance already
		// running on mAddress, so both views blink in step from one shared animation.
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
}
