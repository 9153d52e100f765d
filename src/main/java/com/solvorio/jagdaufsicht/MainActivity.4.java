package com.solvorio.jagdaufsicht;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.GoogleMap;

/**
 * Main screen of the app. It shows the area at the current position and its first neighbour, each
 * with the names and phone numbers of the supervisors, and draws their borders on the map. The
 * Eula and tab callbacks it declares are handled outside these methods.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener, SlidingTabLayout.TabColorizer,
        Eula.OnEulaAgreedTo
{
	public Context mContext = this;
	public static MyUtils MU;
	public CoordinatesValidation CV = null;
	public GoogleMap mMap;
	public CheckBox checkBoxAlleReviere = null;
	public CheckBox checkBoxScreenPosition = null;
	public CheckBox checkBoxEnter = null;
	public static ProgressBar mActivityIndicator;
	public static Kanton 	  msKanton;
	public static Grenzen 	  msGrenzen;
	public static String 	  JAMobile;
	public static String 	  JANetz;
	public static String     STV1Mobile;
	public static String     STV1Netz;
	public static String     STV2Mobile;
	public static String     STV2Netz;
	public static ImageButton JAImageButton1;
	public static ImageButton JAImageButton2;
	public static ImageButton JAImageButton3;
	public static ImageButton STV1ImageButton01;
	public static ImageButton STV1ImageButton02;
	public static ImageButton STV1ImageButton03;
	public static ImageButton STV2ImageButton01;
	public static ImageButton STV2ImageButton02;
	public static ImageButton STV2ImageButton03;
	public static TextView    mReviername;
	public static TextView    mReviernummer;
	public static TextView    mJaName;
	public static TextView    mStv1Name;
	public static TextView    mStv2Name;
	public static TextView    mNBR1Reviername;
	public static TextView    mNBR1Reviernummer;
	public static TextView    mNBR1JaName;
	public static TextView    mNBR1StvName;	
	public static String 	   NBR1JAMobile;
	public static String 	   NBR1JANetz;
    public static String 	   NBR1STVMobile;
    public static String 	   NBR1STVNetz;
    public static ImageButton NBR1JAImageButton1;
    public static ImageButton NBR1JAImageButton2;
    public static ImageButton NBR1JAImageButton3;
    public static ImageButton NBR1STVImageButton01;
    public static ImageButton NBR1STVImageButton02;
    public static ImageButton NBR1STVImageButton03;
    
    int regionIdx = -1;
    /**
     * Fills the main panel from border entry i and outlines that area in red on the map. It is
     * synchronized on the activity, so it never runs at the same time as UpdateUINeighbor1.
     */
    public synchronized void UpdateUIMain(int i)
    {
    	// With GPS on, the manual-selection checkboxes are hidden. With GPS off, they are shown,
    	// so the user can pick an area without a position fix.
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
		// The progress indicator is hidden once data for the main area is available.
		// UpdateUINeighbor1 leaves it unchanged.
		mActivityIndicator.setVisibility(View.GONE);
		
		// i indexes msGrenzen's border list. The border's area number is mapped to an index in
		// msKanton's region list, and that index is used for every lookup below.
		regionIdx = MU.Grenzen2Region(msGrenzen.getGrenzeList().get(i).getRevNummer(), msKanton);
		
        mReviername.setTextColor(Color.GREEN);
        // Name and number of the main area are shown in green without the "unbestimmt" check used
        // for the neighbour panel. They appear whatever their text is.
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
            // Each number is stored in both branches, so the static field always holds the current
            // area's value, even when it is "unbestimmt". Only the enabled state of the buttons
            // keeps that value from being dialled or sent.
            JAMobile = msKanton.getRegionList().get(regionIdx).getReviere()[0].getJAMobile();
        	// A usable mobile number enables two buttons: 1 for calling and 3 for the GPS SMS. A
        	// fixed-line number (Netz) controls only button 2.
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
        
        // The map may not be ready yet. In that case only the text panel is updated.
        if (mMap != null)
        {
        	// addPolyline adds a new line on every call. Each update draws the canton outline
        	// again before adding the marker and border for area i.
        	mMap.addPolyline(MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon()));
        	// Set Border Area Name
            MU.AddMarkerAndBorder(MainActivity.this, this, msKanton, msGrenzen.getGrenzeList().get(i).getRevArea(), msKanton.getRegionList().get(regionIdx).getReviere()[0].getName(), msGrenzen.getGrenzeList().get(i).getKoordinaten().getPolygonPtList(), Color.RED);
        }    	
    }
    
    /**
     * Fills the first-neighbour panel from border entry i and outlines the neighbour in blue. Any
     * field containing "unbestimmt" is shown in red as unknown, and its buttons are greyed out and
     * disabled.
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
    	
    	// This local regionIdx hides the field of the same name. The field keeps the value last
    	// set by UpdateUIMain, and nothing in this method changes it.
    	int regionIdx = MU.Grenzen2Region(msGrenzen.getGrenzeList().get(i).getRevNummer(), msKanton);
    	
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
                 
        // The neighbour panel shows only the first deputy (Stv1). The second deputy is not
        // displayed here.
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
			// Maps the neighbour's area number back to an index in msGrenzen. This is the reverse
			// of the Grenzen2Region lookup at the top of the method.
			int borderIdx = MU.Region2Grenzen(msKanton.getRegionList().get(regionIdx).getReviere()[1].getNummer(), msGrenzen);
            MU.AddMarkerAndBorder(MainActivity.this, this, msKanton, msGrenzen.getGrenzeList().get(borderIdx).getRevArea(), msKanton.getRegionList().get(regionIdx).getReviere()[1].getName(), msGrenzen.getGrenzeList().get(borderIdx).getKoordinaten().getPolygonPtList(), Color.BLUE);
		}       	
    }

	}
