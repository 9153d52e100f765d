/*
 * Looks up hunting districts (Reviere) in the loaded canton data and shows a contact dialog. On
 * confirmation it draws the main district and its two neighbours on the map and fills the
 * inherited labels and call buttons. It can also write the three shown districts to a local XML
 * file, read them back for offline use, and delete that file. showDialog, loadRegion and
 * StoreRegion all write the same inherited string fields (Reviername, JaName, NBR1..., NBR2...),
 * and deleteRegion clears most of them. saveRegion reads district names back from the label views,
 * so it only stores something after a confirmed dialog or loadRegion has filled those labels.
 */
package com.solvorio.jagdaufsicht;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Unqualified names such as msKanton, msGrenzen, the label views, the image buttons and TBM are
 * inherited members of MainActivity. The map, list views, send button and data-state checks are
 * reached through the mActivity reference instead.
 */
public class OfflineTools extends MainActivity {

    /**
     * Helper built from the calling activity in the constructor. It converts between district
     * numbers and names, finds border indices in msGrenzen, and draws markers and borders onto the
     * map.
     */
    MyUtils mu = null;
    /**
     * The constructor replaces this default instance with the caller's activity. The map, list
     * views, send button and the isDataLoaded/isRegionFileExisting checks are all read through
     * this reference.
     */
    MainActivity mActivity = new MainActivity();

    // Alle Koordinaten der Polylinien laden
    CoordinatesValidation CV = null;
    ColorStringBinder CSP = null;

    /**
     * Index returned by the most recent name lookup; a negative value means the name was not
     * found. SearchPerson, StartSearch and StoreRegion overwrite it, and showDialog treats the
     * same value as an index into msKanton.getRegionList().
     */
    int regionIndex;

    /**
     * The caller must pass the live activity, because the helpers below are built from it rather
     * than from this object.
     */
    public OfflineTools(MainActivity callingActivity) {
        regionIndex = 0;
        mActivity = callingActivity;

        // mActivity is assigned before these helpers are created, so each of them receives the
        // caller's activity and not the default instance from the field initializer.
        mu = new MyUtils(mActivity);
        CV = new CoordinatesValidation(mActivity, mContext);
        CSB = new ColorStringBinder(mActivity);

    }


    /**
     * sucess is a result from the name lookup. When it is zero or more, it is used directly as an
     * index into msKanton.getRegionList() and the details dialog is shown; when it is negative,
     * only a "not found" dialog appears. UIUpdate decides whether pressing the accept button also
     * redraws the map and relabels the screen, or only hides the search views.
     */
    public void showDialog(final Context context, final int sucess, final boolean UIUpdate) {
        if (sucess >= 0) {
            // Entry [0] of the region's Revier array is the main district; [1] and [2] are its two
            // neighbours. The code reads all three unconditionally, so a region with fewer than
            // three entries would throw here before any dialog is shown.
            Reviername = msKanton.getRegionList().get(sucess).getReviere()[0].getName();
            Reviernummer = msKanton.getRegionList().get(sucess).getReviere()[0].getNummer();
            JaName = msKanton.getRegionList().get(sucess).getReviere()[0].getJagdaufsicht();
            Stv1Name = msKanton.getRegionList().get(sucess).getReviere()[0].getJagdaufsichtStv1();
            Stv2Name = msKanton.getRegionList().get(sucess).getReviere()[0].getJagdaufsichtStv2();
            JAMobile = msKanton.getRegionList().get(sucess).getReviere()[0].getJAMobile();
            JANetz = msKanton.getRegionList().get(sucess).getReviere()[0].getJANetz();

            STV1Mobile = msKanton.getRegionList().get(sucess).getReviere()[0].getSTV1Mobile();
            STV1Netz = msKanton.getRegionList().get(sucess).getReviere()[0].getSTV1Netz();
            STV2Mobile = msKanton.getRegionList().get(sucess).getReviere()[0].getSTV2Mobile();
            STV2Netz = msKanton.getRegionList().get(sucess).getReviere()[0].getSTV2Netz();

            // For the neighbours, only the supervisor and the first deputy are read. The neighbour
            // fields have no counterpart for a second deputy.
            NBR1Reviername = msKanton.getRegionList().get(sucess).getReviere()[1].getName();
            NBR1Reviernummer = msKanton.getRegionList().get(sucess).getReviere()[1].getNummer();
            NBR1JaName = msKanton.getRegionList().get(sucess).getReviere()[1].getJagdaufsicht();
            NBR1Stv1Name = msKanton.getRegionList().get(sucess).getReviere()[1].getJagdaufsichtStv1();

            NBR1JAMobile = msKanton.getRegionList().get(sucess).getReviere()[1].getJAMobile();
            NBR1JANetz = msKanton.getRegionList().get(sucess).getReviere()[1].getJANetz();
            NBR1STVMobile = msKanton.getRegionList().get(sucess).getReviere()[1].getSTV1Mobile();
            NBR1STVNetz = msKanton.getRegionList().get(sucess).getReviere()[1].getSTV1Netz();

            NBR2Reviername = msKanton.getRegionList().get(sucess).getReviere()[2].getName();
            NBR2Reviernummer = msKanton.getRegionList().get(sucess).getReviere()[2].getNummer();
            NBR2JaName = msKanton.getRegionList().get(sucess).getReviere()[2].getJagdaufsicht();
            NBR2Stv1Name = msKanton.getRegionList().get(sucess).getReviere()[2].getJagdaufsichtStv1();

            NBR2JAMobile = msKanton.getRegionList().get(sucess).getReviere()[2].getJAMobile();
            NBR2JANetz = msKanton.getRegionList().get(sucess).getReviere()[2].getJANetz();
            NBR2STVMobile = msKanton.getRegionList().get(sucess).getReviere()[2].getSTV1Mobile();
            NBR2STVNetz = msKanton.getRegionList().get(sucess).getReviere()[2].getSTV1Netz();

            String message;
            // The second-deputy block is left out when Stv2Name contains "unbestimmt" anywhere in
            // the text. In that case the message has 7 lines: supervisor, mobile, private, blank,
            // deputy 1, mobile, private. Otherwise 4 more lines are appended (a blank and three
            // for deputy 2), for 11 lines in total.
            if (Stv2Name.contains("unbestimmt")) {
                message = context.getResources().getString(R.string.hauptjagdaufseher) + " " + JaName + "\n" +
                        context.getResources().getString(R.string.mobile) + " " + JAMobile + "\n" +
                        context.getResources().getString(R.string.privat) + " " + JANetz + "\n" +
                        "\n" +
                        context.getResources().getString(R.string.stellvertreter1) + " " + Stv1Name + "\n" +
                        context.getResources().getString(R.string.mobile) + " " + STV1Mobile + "\n" +
                        context.getResources().getString(R.string.privat) + " " + STV1Netz;
            } else {
                message = context.getResources().getString(R.string.hauptjagdaufseher) + " " + JaName + "\n" +
                        context.getResources().getString(R.string.mobile) + " " + JAMobile + "\n" +
                        context.getResources().getString(R.string.privat) + " " + JANetz + "\n" +
                        "\n" +
                        context.getResources().getString(R.string.stellvertreter1) + " " + Stv1Name + "\n" +
                        context.getResources().getString(R.string.mobile) + " " + STV1Mobile + "\n" +
                        context.getResources().getString(R.string.privat) + " " + STV1Netz + "\n" +
                        "\n" +
                        context.getResources().getString(R.string.stellvertreter2) + " " + Stv2Name + "\n" +
                        context.getResources().getString(R.string.mobile) + " " + STV2Mobile + "\n" +
                        context.getResources().getString(R.string.privat) + " " + STV2Netz;
            }

            // The title shows the district name and number separated by a tab. Both values come
            // from entry [0], which was just copied into the shared fields.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(context.getResources().getString(R.string.revier) + " " + Reviername + " \t" + context.getResources().getString(R.string.number) + " " + Reviernummer);
            // The dialog cannot be dismissed by back or an outside tap, so control returns only
            // through one of the two buttons. The icon falls back to the fail drawable when the
            // main district has no name.
            builder.setMessage(message)
                    .setCancelable(false)
                    .setIcon(Reviername != null ? R.drawable.success : R.drawable.fail)


                    .setPositiveButton(context.getResources().getString(R.string.take_it), new DialogInterface.OnClickListener() {
                        // The search views and the person and district lists are disabled and
                        // removed from the layout, and the keyboard is closed, before anything is
                        // drawn. The map and labels are redrawn only when the caller asked for it
                        // and a main district name exists.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            mSearchPersonView.setEnabled(false);
                            mActivity.mPersonListView.setEnabled(false);

                            /* remove mSearchField from layout */
                            mSearchPersonView.setVisibility(View.GONE);
                            mActivity.mPersonListView.setVisibility(View.GONE);

                            mSearchRevierView.setEnabled(false);
                            mActivity.mRevierListView.setEnabled(false);

                            mSearchRevierView.setVisibility(View.GONE);
                            mActivity.mRevierListView.setVisibility(View.GONE);

                            hideSoftKeyBoard();

                            // Unchecks the "all districts" box, so the checkbox matches a map that
                            // will now show only the selected district and its neighbours.
                            if (mActivity.checkBoxAlleReviere.isChecked())
                                mActivity.checkBoxAlleReviere.setChecked(false);

                            if (UIUpdate && Reviername != null) {

                                // Clearing the map removes every earlier marker, border and
                                // polyline. For that reason the overall polylines are added back
                                // right after the clear, and before the district borders are
                                // drawn.
                                mActivity.mMap.clear();

                                // alle Polylinien anzeigen
                                mActivity.mMap.addPolyline(mActivity.MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon()));

                                // Region2Grenzen turns the district number into an index in
                                // msGrenzen's border list. That entry supplies both the area value
                                // and the polygon points. The main district is drawn in red and
                                // the neighbours in blue.
                                int grenze = mu.Region2Grenzen(Reviernummer, msGrenzen);
                                mu.AddMarkerAndBorder(
                                        context,
                                        mActivity,
                                        msKanton,
                                        msGrenzen.getGrenzeList().get(grenze).getRevArea(),
                                        msKanton.getRegionList().get(sucess).getReviere()[0].getName(),
                                        msGrenzen.getGrenzeList().get(grenze).getKoordinaten().getPolygonPtList(),
                                        Color.RED);

                                // A neighbour is drawn only when its number is not exactly
                                // "unbestimmt". This check uses equals, while the phone-number
                                // checks further down use contains.
                                if (!NBR1Reviernummer.equals("unbestimmt")) {
                                    grenze = mu.Region2Grenzen(NBR1Reviernummer, msGrenzen);
                                    mu.AddMarkerAndBorder(
                                            context,
                                            mActivity,
                                            msKanton,
                                            msGrenzen.getGrenzeList().get(grenze).getRevArea(),
                                            msKanton.getRegionList().get(sucess).getReviere()[1].getName(),
                                            msGrenzen.getGrenzeList().get(grenze).getKoordinaten().getPolygonPtList(),
                                            Color.BLUE);
                                }

                                if (!NBR2Reviernummer.equals("unbestimmt")) {
                                    grenze = mu.Region2Grenzen(NBR2Reviernummer, msGrenzen);
                                    mu.AddMarkerAndBorder(
                                            context,
                                            mActivity,
                                            msKanton,
                                            msGrenzen.getGrenzeList().get(grenze).getRevArea(),
                                            msKanton.getRegionList().get(sucess).getReviere()[2].getName(),
                                            msGrenzen.getGrenzeList().get(grenze).getKoordinaten().getPolygonPtList(),
                                            Color.BLUE);
                                }

                                // The latitude and longitude are stored as strings and parsed
                                // here, so a value that is not numeric throws
                                // NumberFormatException. The camera first jumps to the main
                                // district and then animates to zoom level 12.
                                LatLng mJA = new LatLng(
                                        Double.parseDouble(msKanton.getRegionList().get(sucess).getReviere()[0].getPosition().getlatitude()),
                                        Double.parseDouble(msKanton.getRegionList().get(sucess).getReviere()[0].getPosition().getlongitude()));
                                mActivity.mMap.moveCamera(CameraUpdateFactory.newLatLng(mJA));
                                mActivity.mMap.animateCamera(CameraUpdateFactory.zoomTo(12.0F));

                                // Known values are shown in green. The first deputy's label turns
                                // red only when the name is exactly "unbestimmt", but the raw name
                                // is still written into it below.
                                mReviername.setTextColor(Color.GREEN);
                                mReviernummer.setTextColor(Color.GREEN);

                                mJaName.setTextColor(Color.GREEN);
                                if (!"unbestimmt".equals(Stv1Name))
                                    mStv1Name.setTextColor(Color.GREEN);
                                else
                                    mStv1Name.setTextColor(Color.RED);

                                mReviername.setText(Reviername);
                                mReviernummer.setText(Reviernummer);
                                mJaName.setText(JaName);
                                mStv1Name.setText(Stv1Name);

                                // The labels of neighbour 1 are always green. Neighbour 2 turns
                                // red as a group when its number is "unbestimmt", yet its stored
                                // texts are still shown.
                                mNBR1Reviername.setTextColor(Color.GREEN);
                                mNBR1Reviernummer.setTextColor(Color.GREEN);

                                mNBR1JaName.setTextColor(Color.GREEN);
                                mNBR1StvName.setTextColor(Color.GREEN);

                                mNBR1Reviername.setText(NBR1Reviername);
                                mNBR1Reviernummer.setText(NBR1Reviernummer);
                                mNBR1JaName.setText(NBR1JaName);
                                mNBR1StvName.setText(NBR1Stv1Name);

                                if (!NBR2Reviernummer.equals("unbestimmt")) {
                                    mNBR2Reviername.setTextColor(Color.GREEN);
                                    mNBR2Reviernummer.setTextColor(Color.GREEN);
                                    mNBR2JaName.setTextColor(Color.GREEN);
                                    mNBR2StvName.setTextColor(Color.GREEN);
                                } else {
                                    mNBR2Reviername.setTextColor(Color.RED);
                                    mNBR2Reviernummer.setTextColor(Color.RED);
                                    mNBR2JaName.setTextColor(Color.RED);
                                    mNBR2StvName.setTextColor(Color.RED);
                                }

                                mNBR2Reviername.setText(NBR2Reviername);
                                mNBR2Reviernummer.setText(NBR2Reviernummer);
                                mNBR2JaName.setText(NBR2JaName);
                                mNBR2StvName.setText(NBR2Stv1Name);

                                // When the second deputy contains "unbestimmt", the label shows
                                // the localized unknown text instead of the raw value.
                                if (msKanton.getRegionList().get(sucess).getReviere()[0].getJagdaufsichtStv2().contains("unbestimmt")) {
                                    mStv2Name.setTextColor(Color.RED);
                                    mStv2Name.setText(R.string.unknown);
                                } else {
                                    mStv2Name.setTextColor(Color.GREEN);
                                    mStv2Name.setText(Stv2Name);
                                }

                                // The same rule applies to every contact number: a value
                                // containing "unbestimmt" gets a grey icon and a disabled button,
                                // and any other value gets the normal icon and an enabled button.
                                // Main district, deputies and neighbours each have a mobile and a
                                // landline button handled this way.
                                if (msKanton.getRegionList().get(sucess).getReviere()[0].getJAMobile().contains("unbestimmt")) {
                                    JAImageButton1.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
                                    JAImageButton1.setEnabled(false);
                                } else {
                                    JAImageButton1.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
                                    JAImageButton1.setEnabled(true);
                                }
                                if (msKanton.getRegionList().get(sucess).getReviere()[0].getJANetz().contains("unbestimmt")) {
                                    JAImageButton2.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
                                    JAImageButton2.setEnabled(false);
                                } else {
                                    JAImageButton2.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
                                    JAImageButton2.setEnabled(true);
                                }
                                // In this offline path the third button of each contact (GPS SMS)
                                // is given the grey icon and disabled, whatever the data says.
                                JAImageButton3.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
                                JAImageButton3.setEnabled(false);

                                if (msKanton.getRegionList().get(sucess).getReviere()[0].getSTV1Mobile().contains("unbestimmt")) {
                                    STV1ImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
                                    STV1ImageButton01.setEnabled(false);
                                } else {
                                    STV1ImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
                                    STV1ImageButton01.setEnabled(true);
                                }
                                if (msKanton.getRegionList().get(sucess).getReviere()[0].getSTV1Netz().contains("unbestimmt")) {
                                    STV1ImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
                                    STV1ImageButton02.setEnabled(false);
                                } else {
                                    STV1ImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
                                    STV1ImageButton02.setEnabled(true);
                                }
                                STV1ImageButton03.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
                                STV1ImageButton03.setEnabled(false);

                                if (msKanton.getRegionList().get(sucess).getReviere()[0].getSTV2Mobile().contains("unbestimmt")) {
                                    STV2ImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
                                    STV2ImageButton01.setEnabled(false);
                                } else {
                                    STV2ImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
                                    STV2ImageButton01.setEnabled(true);
                                }
                                if (msKanton.getRegionList().get(sucess).getReviere()[0].getSTV2Netz().contains("unbestimmt")) {
                                    STV2ImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
                                    STV2ImageButton02.setEnabled(false);
                                } else {
                                    STV2ImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
                                    STV2ImageButton02.setEnabled(true);
                                }
                                STV2ImageButton03.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
                                STV2ImageButton03.setEnabled(false);

                            /* Nachbarrevier 1 */
                                if (msKanton.getRegionList().get(sucess).getReviere()[1].getJAMobile().contains("unbestimmt")) {
                                    NBR1JAImageButton1.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
                                    NBR1JAImageButton1.setEnabled(false);
                                } else {
                                    NBR1JAImageButton1.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
                                    NBR1JAImageButton1.setEnabled(true);
                                }
                                // The neighbour-1 landline follows the same grey-and-disabled rule
                                // as the main district's buttons above.
                                if (msKanton.getRegionList().get(sucess).getReviere()[1].getJANetz().contains("unbestimmt")) {
                                    NBR1JAImageButton2.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
                                    NBR1JAImageButton2.setEnabled(false);
                                } else {
                                    NBR1JAImageButton2.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
                                    NBR1JAImageButton2.setEnabled(true);
                                }
                                NBR1JAImageButton3.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
                                NBR1JAImageButton3.setEnabled(false);

                                if (msKanton.getRegionList().get(sucess).getReviere()[1].getSTV1Mobile().contains("unbestimmt")) {
                                    NBR1STVImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
                                    NBR1STVImageButton01.setEnabled(false);
                                } else {
                                    NBR1STVImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
                                    NBR1STVImageButton01.setEnabled(true);
                                }
                                if (msKanton.getRegionList().get(sucess).getReviere()[1].getSTV1Netz().contains("unbestimmt")) {
                                    NBR1STVImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
                                    NBR1STVImageButton02.setEnabled(false);
                                } else {
                                    NBR1STVImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
                                    NBR1STVImageButton02.setEnabled(true);
                                }
                                NBR1STVImageButton03.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
                                NBR1STVImageButton03.setEnabled(false);

                            /* Nachbarrevier 2 */
                                if (msKanton.getRegionList().get(sucess).getReviere()[2].getJAMobile().contains("unbestimmt")) {
                                    NBR2JAImageButton1.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
                                    NBR2JAImageButton1.setEnabled(false);
                                } else {
                                    NBR2JAImageButton1.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
                                    NBR2JAImageButton1.setEnabled(true);
                                }
                                // The neighbour-2 buttons read Revier entry [2] of the same region
                                // and use the identical contains-"unbestimmt" test.
                                if (msKanton.getRegionList().get(sucess).getReviere()[2].getJANetz().contains("unbestimmt")) {
                                    NBR2JAImageButton2.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
                                    NBR2JAImageButton2.setEnabled(false);
                                } else {
                                    NBR2JAImageButton2.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
                                    NBR2JAImageButton2.setEnabled(true);
                                }
                                NBR2JAImageButton3.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
                                NBR2JAImageButton3.setEnabled(false);

                                if (msKanton.getRegionList().get(sucess).getReviere()[2].getSTV1Mobile().contains("unbestimmt")) {
                                    NBR2STVImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
                                    NBR2STVImageButton01.setEnabled(false);
                                } else {
                                    NBR2STVImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
                                    NBR2STVImageButton01.setEnabled(true);
                                }
                                if (msKanton.getRegionList().get(sucess).getReviere()[2].getSTV1Netz().contains("unbestimmt")) {
                                    NBR2STVImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
                                    NBR2STVImageButton02.setEnabled(false);
                                } else {
                                    NBR2STVImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
                                    NBR2STVImageButton02.setEnabled(true);
                                }
                                NBR2STVImageButton03.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
                                NBR2STVImageButton03.setEnabled(false);


                                // The toolbar is rebuilt from the current GPS state, whether the
                                // district database is loaded, whether a saved region file exists,
                                // and whether the position field holds a value. The final argument
                                // is passed as false.
                                TBM.setToolBar(isGPS_ON(context), mActivity.isDataLoaded(), mActivity.isRegionFileExisting(context), isValueInPositionField(mContext), false);

                                // The send button is labelled offline and made unclickable,
                                // including long clicks, and its animation is stopped. In this
                                // mode it cannot trigger any action.
                                CSB.setText(mActivity.sendButton, R.string.offline);
                                mActivity.sendButton.setClickable(false);
                                mActivity.sendButton.setLongClickable(false);
                                mActivity.sendButton.clearAnimation();

                                // The address line stops animating and then shows either "offline
                                // search ready" or "database not loaded", depending on
                                // isDataLoaded.
                                mAddress.clearAnimation();
                                if (mActivity.isDataLoaded()) {
                                    CSB.setText(mAddress, R.string.offline_search_ready);
                                } else {
                                    CSB.setText(mAddress, R.string.revier_db_not_loaded);
                                }


                                CSB.setText(mAccuracy, R.string.offline);
                                CSB.setText(mElevation, R.string.offline);

                                mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
                            }
                        }
                    })


                    .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        // Cancelling calls GoOffline(false) on the activity and then closes the
                        // dialog. The shared fields filled above keep the values from this lookup.
                        public void onClick(DialogInterface dialog, int id) {
                            mActivity.GoOffline(false);
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        } else {
            // The not-found branch uses a dark dialog with only an OK button. It changes no
            // fields, map or labels.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);

            builder.setTitle(context.getResources().getString(R.string.rev_not_found));
            builder.setCancelable(false)
                    .setIcon(R.drawable.fail)
                    .setPositiveButton(context.getResources().getString(R.string.okbutton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
    }


    // Revier anhand der Reviernummer suchen
    public void SearchPerson(final Context context, String inSuchNummer) {


        // The keyboard is closed first, so the dialog is not covered by it.
        hideSoftKeyBoard();

        // The typed district number is converted to a district name. That name is looked up in the
        // canton's name array, and the resulting index is later used against getRegionList(), so
        // both sequences are expected to share the same order.
        String PersonName = mu.ConvertRevNumber2RevName(inSuchNummer, msKanton);
        int success = BinarySearch.binarySearch(msKanton.getRevierNamenArray(), PersonName);

        // The index is stored before the dialog opens, so later code sees this lookup even if the
        // user cancels the dialog.
        regionIndex = success;

        showDialog(context, success, true);
    }


    /**
     * The kanton parameter is replaced by whatever ReadDBFile returns for the given region, so the
     * argument passed in is not read. The status line is set first. If no saved region file
     * exists, the method returns and leaves the labels, buttons and map unchanged.
     */
    public void loadRegion(Context context, Kanton kanton, String region) {

        ReadFile rf = new ReadFile();

        // sofern die Region Datenbank nicht geladen wurde
        // wird eine entsprechende Nachricht angezeigt
        if (mActivity.isDataLoaded()) {
            // Green "offline search ready" when the district database is in memory, otherwise a
            // red "not loaded" notice. This choice is independent of the saved file checked below.
            mAddress.setText(R.string.offline_search_ready);
            mAddress.setTextColor(Color.GREEN);
        } else {
            mAddress.setText(R.string.revier_db_not_loaded);
            mAddress.setTextColor(Color.RED);
        }

        mAddress.setGravity(Gravity.CENTER_HORIZONTAL);
        mAddress.clearAnimation();

        // Without a saved file there is nothing to read, so none of the district state below is
        // touched.
        if (!mActivity.isRegionFileExisting(context)) return;

        // The saved file holds three Region entries in the order main, neighbour 1, neighbour 2,
        // because saveRegion builds its list that way. The labels come from entry 0, whose own
        // Revier array again lists the main district and its two neighbours.
        int index = 0;

        // Hauptrevier

        kanton = rf.ReadDBFile(context, region, mActivity.isFirstTime(context));

        // These assignments overwrite the same shared fields that showDialog and StoreRegion fill,
        // so after loading they describe the saved district.
        Reviername = kanton.getRegionList().get(index).getReviere()[0].getName();
        Reviernummer = kanton.getRegionList().get(index).getReviere()[0].getNummer();
        JaName = kanton.getRegionList().get(index).getReviere()[0].getJagdaufsicht();
        Stv1Name = kanton.getRegionList().get(index).getReviere()[0].getJagdaufsichtStv1();
        Stv2Name = kanton.getRegionList().get(index).getReviere()[0].getJagdaufsichtStv2();
        JAMobile = kanton.getRegionList().get(index).getReviere()[0].getJAMobile();
        JANetz = kanton.getRegionList().get(index).getReviere()[0].getJANetz();

        STV1Mobile = kanton.getRegionList().get(index).getReviere()[0].getSTV1Mobile();
        STV1Netz = kanton.getRegionList().get(index).getReviere()[0].getSTV1Netz();
        STV2Mobile = kanton.getRegionList().get(index).getReviere()[0].getSTV2Mobile();
        STV2Netz = kanton.getRegionList().get(index).getReviere()[0].getSTV2Netz();

        NBR1Reviername = kanton.getRegionList().get(index).getReviere()[1].getName();
        NBR1Reviernummer = kanton.getRegionList().get(index).getReviere()[1].getNummer();
        NBR1JaName = kanton.getRegionList().get(index).getReviere()[1].getJagdaufsicht();
        NBR1Stv1Name = kanton.getRegionList().get(index).getReviere()[1].getJagdaufsichtStv1();
        NBR1JAMobile = kanton.getRegionList().get(index).getReviere()[1].getJAMobile();
        NBR1JANetz = kanton.getRegionList().get(index).getReviere()[1].getJANetz();
        NBR1STVMobile = kanton.getRegionList().get(index).getReviere()[1].getSTV1Mobile();
        NBR1STVNetz = kanton.getRegionList().get(index).getReviere()[1].getSTV1Netz();

        NBR2Reviername = kanton.getRegionList().get(index).getReviere()[2].getName();
        NBR2Reviernummer = kanton.getRegionList().get(index).getReviere()[2].getNummer();
        NBR2JaName = kanton.getRegionList().get(index).getReviere()[2].getJagdaufsicht();
        NBR2Stv1Name = kanton.getRegionList().get(index).getReviere()[2].getJagdaufsichtStv1();
        NBR2JAMobile = kanton.getRegionList().get(index).getReviere()[2].getJAMobile();
        NBR2JANetz = kanton.getRegionList().get(index).getReviere()[2].getJANetz();
        NBR2STVMobile = kanton.getRegionList().get(index).getReviere()[2].getSTV1Mobile();
        NBR2STVNetz = kanton.getRegionList().get(index).getReviere()[2].getSTV1Netz();


        // alle Polylinien anzeigen
        if (mActivity.getMap() != null) {
            mActivity.getMap().addPolyline(mActivity.MU.AddPolylines(CV.getSolvorioPolylinesLat(), CV.getSolvorioPolylinesLon()));
        }


        // Each saved district is drawn with the area stored in its own Region entry (0, 1 or 2)
        // and the name from the Revier at the same position in entry 0. The main district is red
        // and both neighbours are blue. All three are drawn without checking for "unbestimmt".
        mu.AddNBRMarkerAndBorderSaved(context,
                mActivity,
                kanton,
                kanton.getRegionList().get(0).getCoordinates().getAreaObject().getArea(),
                kanton.getRegionList().get(index).getReviere()[0].getName(), Color.RED);


        mu.AddNBRMarkerAndBorderSaved(context,
                mActivity,
                kanton,
                kanton.getRegionList().get(1).getCoordinates().getAreaObject().getArea(),
                kanton.getRegionList().get(index).getReviere()[1].getName(), Color.BLUE);


        mu.AddNBRMarkerAndBorderSaved(context,
                mActivity,
                kanton,
                kanton.getRegionList().get(2).getCoordinates().getAreaObject().getArea(),
                kanton.getRegionList().get(index).getReviere()[2].getName(), Color.BLUE);

        // In this path the first deputy's label is green regardless of its value, unlike in
        // showDialog.
        mReviername.setTextColor(Color.GREEN);
        mReviernummer.setTextColor(Color.GREEN);
        mJaName.setTextColor(Color.GREEN);
        mStv1Name.setTextColor(Color.GREEN);

        mReviername.setText(Reviername);
        mReviernummer.setText(Reviernummer);
        mJaName.setText(JaName);
        mStv1Name.setText(Stv1Name);

        mNBR1Reviername.setTextColor(Color.GREEN);
        mNBR1Reviernummer.setTextColor(Color.GREEN);
        mNBR1JaName.setTextColor(Color.GREEN);
        mNBR1StvName.setTextColor(Color.GREEN);

        mNBR1Reviername.setText(NBR1Reviername);
        mNBR1Reviernummer.setText(NBR1Reviernummer);
        mNBR1JaName.setText(NBR1JaName);
        mNBR1StvName.setText(NBR1Stv1Name);

        // Neighbour 2 is marked red as a group when its number is exactly "unbestimmt"; its stored
        // texts are still shown.
        if (!NBR2Reviernummer.equals("unbestimmt")) {

            mNBR2Reviername.setTextColor(Color.GREEN);
            mNBR2Reviernummer.setTextColor(Color.GREEN);
            mNBR2JaName.setTextColor(Color.GREEN);
            mNBR2StvName.setTextColor(Color.GREEN);

        } else {

            mNBR2Reviername.setTextColor(Color.RED);
            mNBR2Reviernummer.setTextColor(Color.RED);
            mNBR2JaName.setTextColor(Color.RED);
            mNBR2StvName.setTextColor(Color.RED);

        }

        mNBR2Reviername.setText(NBR2Reviername);
        mNBR2Reviernummer.setText(NBR2Reviernummer);
        mNBR2JaName.setText(NBR2JaName);
        mNBR2StvName.setText(NBR2Stv1Name);


        // The second deputy shows the localized unknown text and turns red when its stored value
        // contains "unbestimmt".
        if (kanton.getRegionList().get(index).getReviere()[0].getJagdaufsichtStv2().contains("unbestimmt")) {


            mStv2Name.setTextColor(Color.RED);
            mStv2Name.setText(R.string.unknown);
        } else {
            mStv2Name.setTextColor(Color.GREEN);
            mStv2Name.setText(Stv2Name);
        }


        // The call buttons follow the same rule as in showDialog, but they read from the loaded
        // file's entry 0: "unbestimmt" gives a grey icon and a disabled button, any other value
        // gives the normal icon and an enabled button.
        if (kanton.getRegionList().get(0).getReviere()[0].getJAMobile().contains("unbestimmt")) {
            JAImageButton1.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
            JAImageButton1.setEnabled(false);
        } else {
            JAImageButton1.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
            JAImageButton1.setEnabled(true);
        }
        if (kanton.getRegionList().get(0).getReviere()[0].getJANetz().contains("unbestimmt")) {
            JAImageButton2.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
            JAImageButton2.setEnabled(false);
        } else {
            JAImageButton2.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
            JAImageButton2.setEnabled(true);
        }
        // The GPS SMS buttons are greyed and disabled here as well, since this is the offline
        // path.
        JAImageButton3.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
        JAImageButton3.setEnabled(false);

        if (kanton.getRegionList().get(0).getReviere()[0].getSTV1Mobile().contains("unbestimmt")) {
            STV1ImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
            STV1ImageButton01.setEnabled(false);
        } else {
            STV1ImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
            STV1ImageButton01.setEnabled(true);
        }
        if (kanton.getRegionList().get(0).getReviere()[0].getSTV1Netz().contains("unbestimmt")) {
            STV1ImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
            STV1ImageButton02.setEnabled(false);
        } else {
            STV1ImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
            STV1ImageButton02.setEnabled(true);
        }
        STV1ImageButton03.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
        STV1ImageButton03.setEnabled(false);

        if (kanton.getRegionList().get(0).getReviere()[0].getSTV2Mobile().contains("unbestimmt")) {
            STV2ImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
            STV2ImageButton01.setEnabled(false);
        } else {
            STV2ImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
            STV2ImageButton01.setEnabled(true);
        }
        if (kanton.getRegionList().get(0).getReviere()[0].getSTV2Netz().contains("unbestimmt")) {
            STV2ImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
            STV2ImageButton02.setEnabled(false);
        } else {
            STV2ImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
            STV2ImageButton02.setEnabled(true);
        }
        STV2ImageButton03.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
        STV2ImageButton03.setEnabled(false);

        /* ********** Nachbarrevier 1 ********** */
        if (kanton.getRegionList().get(0).getReviere()[1].getJAMobile().contains("unbestimmt")) {
            NBR1JAImageButton1.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
            NBR1JAImageButton1.setEnabled(false);
        } else {
            NBR1JAImageButton1.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
            NBR1JAImageButton1.setEnabled(true);
        }
        // The neighbour-1 landline button is evaluated from Revier [1] of the loaded region.
        if (kanton.getRegionList().get(0).getReviere()[1].getJANetz().contains("unbestimmt")) {
            NBR1JAImageButton2.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
            NBR1JAImageButton2.setEnabled(false);
        } else {
            NBR1JAImageButton2.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
            NBR1JAImageButton2.setEnabled(true);
        }
        NBR1JAImageButton3.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
        NBR1JAImageButton3.setEnabled(false);

        if (kanton.getRegionList().get(0).getReviere()[1].getSTV1Mobile().contains("unbestimmt")) {
            NBR1STVImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
            NBR1STVImageButton01.setEnabled(false);
        } else {
            NBR1STVImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
            NBR1STVImageButton01.setEnabled(true);
        }
        if (kanton.getRegionList().get(0).getReviere()[1].getSTV1Netz().contains("unbestimmt")) {
            NBR1STVImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
            NBR1STVImageButton02.setEnabled(false);
        } else {
            NBR1STVImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
            NBR1STVImageButton02.setEnabled(true);
        }
        NBR1STVImageButton03.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
        NBR1STVImageButton03.setEnabled(false);

        /* ********** Nachbarrevier 2 ********** */
        if (kanton.getRegionList().get(0).getReviere()[2].getJAMobile().contains("unbestimmt")) {
            NBR2JAImageButton1.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
            NBR2JAImageButton1.setEnabled(false);
        } else {
            NBR2JAImageButton1.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
            NBR2JAImageButton1.setEnabled(true);
        }
        // The neighbour-2 landline button is evaluated from Revier [2] of the loaded region.
        if (kanton.getRegionList().get(0).getReviere()[2].getJANetz().contains("unbestimmt")) {
            NBR2JAImageButton2.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
            NBR2JAImageButton2.setEnabled(false);
        } else {
            NBR2JAImageButton2.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
            NBR2JAImageButton2.setEnabled(true);
        }
        NBR2JAImageButton3.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
        NBR2JAImageButton3.setEnabled(false);

        if (kanton.getRegionList().get(0).getReviere()[2].getSTV1Mobile().contains("unbestimmt")) {
            NBR2STVImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phonegrey));
            NBR2STVImageButton01.setEnabled(false);
        } else {
            NBR2STVImageButton01.setImageDrawable(context.getResources().getDrawable(R.drawable.phone));
            NBR2STVImageButton01.setEnabled(true);
        }
        if (kanton.getRegionList().get(0).getReviere()[2].getSTV1Netz().contains("unbestimmt")) {
            NBR2STVImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephonygrey));
            NBR2STVImageButton02.setEnabled(false);
        } else {
            NBR2STVImageButton02.setImageDrawable(context.getResources().getDrawable(R.drawable.telephony));
            NBR2STVImageButton02.setEnabled(true);
        }
        NBR2STVImageButton03.setImageDrawable(context.getResources().getDrawable(R.drawable.gpssmsgrey));
        NBR2STVImageButton03.setEnabled(false);


        // Kamera auf die Position des Hauptreviers setzen
        LatLng mJA = new LatLng(
                Double.parseDouble(kanton.getRegionList().get(index).getReviere()[0].getPosition().getlatitude()),
                Double.parseDouble(kanton.getRegionList().get(index).getReviere()[0].getPosition().getlongitude()));
        // The LatLng above is parsed even when no map exists, so a malformed coordinate still
        // throws. The camera only moves when a map is present.
        if (mActivity.getMap() != null) {
            mActivity.mMap.moveCamera(CameraUpdateFactory.newLatLng(mJA));
            mActivity.mMap.animateCamera(CameraUpdateFactory.zoomTo(12.0F));
        }

    }


    // Speichere Revier lokal auf dieses Gerät
    public void saveRegion(final Context context, Kanton kanton) {

        // Any exception from the lookups, the border indexing or the XML write is caught here. Its
        // message is shown in a long toast and its stack trace is printed. The toolbar refresh
        // after this block runs in every case.
        try {

            // Saving needs the in-memory district database, because the names are resolved through
            // msKanton and msGrenzen. Without it only a "not loaded" toast is shown.
            if (mActivity.isDataLoaded()) {

                // When the main label shows the localized unknown text, no district is selected
                // (deleteRegion leaves it in that state), and nothing is written.
                if (!mReviername.getText().toString().contains(context.getResources().getString(R.string.unknown))) {
                    int index = 0;
                    List<Region> regionList = new ArrayList<>();
                    Serializer serializer = new Persister();
                    // region.xme in the app's private files directory is the same file that
                    // deleteRegion removes. Writing it again replaces the earlier content.
                    File info_file = new File(context.getFilesDir(), "region.xme");

                    // Region Nachbar 2

                    String region = mu.ConvertRevName2RevNumber(MainActivity.mNBR2Reviername.getText().toString(), msKanton);
                    // Each label's text is turned back into a district number, then into a border
                    // index, and the matching area and coordinates are passed to StoreRegion. The
                    // label must therefore hold a name that ConvertRevName2RevNumber recognises.
                    // Neighbour 2 is handled first and the main district last; since StoreRegion
                    // overwrites the shared fields and regionIndex, this leaves them holding the
                    // main district's data.
                    index = mu.Region2Grenzen(region, msGrenzen);
                    Region reg2 = StoreRegion(context, MainActivity.mNBR2Reviername.getText().toString(), msGrenzen.getGrenzeList().get(index).getRevArea(), msGrenzen.getGrenzeList().get(index).getKoordinaten());

                    // Region Nachbar 1
                    region = mu.ConvertRevName2RevNumber(MainActivity.mNBR1Reviername.getText().toString(), msKanton);
                    index = mu.Region2Grenzen(region, msGrenzen);
                    // Neighbour 1 goes through the same name-to-number-to-border chain, reading
                    // its name from the neighbour-1 label.
                    Region reg1 = StoreRegion(context, MainActivity.mNBR1Reviername.getText().toString(), msGrenzen.getGrenzeList().get(index).getRevArea(), msGrenzen.getGrenzeList().get(index).getKoordinaten());

                    // Hauptrevier
                    region = mu.ConvertRevName2RevNumber(MainActivity.mReviername.getText().toString(), msKanton);
                    index = mu.Region2Grenzen(region, msGrenzen);
                    // The main district is resolved last, from the main name label.
                    Region reg0 = StoreRegion(context, MainActivity.mReviername.getText().toString(), msGrenzen.getGrenzeList().get(index).getRevArea(), msGrenzen.getGrenzeList().get(index).getKoordinaten());

                    // The list order main, neighbour 1, neighbour 2 is what loadRegion relies on
                    // when it reads areas from entries 0, 1 and 2.
                    regionList.add(0, reg0);
                    regionList.add(1, reg1);
                    regionList.add(2, reg2);


                    // Simple XML's Persister serialises a new Kanton wrapping the three regions
                    // into the file. A failure here goes to the catch block, so the "saved" toast
                    // appears only after a successful write.
                    serializer.write(new Kanton(regionList), info_file);
                    Toast.makeText(context, R.string.region_saved, Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(context, R.string.revier_db_not_loaded, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // The toolbar is refreshed after both success and failure. Its region-file flag then
        // reflects whether the file now exists.
        TBM.setToolBar(isGPS_ON(context), mActivity.isDataLoaded(), mActivity.isRegionFileExisting(context), isValueInPositionField(mContext), false);

    }


    // Löschen der gespeicherten Revierdaten
    public boolean deleteRegion(Context context, Kanton kanton) {

        // The whole screen is reset to the empty state, whether or not the file can actually be
        // deleted. Only the toast and the return value depend on the delete result.
        File xmlFile = new File(context.getFilesDir(), "region.xme");

        // Clearing the map removes every marker, border and polyline; invalidate then asks the map
        // view to redraw.
        mActivity.mMap.clear();
        mActivity.mapView.invalidate();

        // Nulling the main district's name matters for showDialog: its icon choice and its redraw
        // check both test Reviername for null.
        Reviername = null;
        Reviernummer = null;
        JaName = null;
        Stv1Name = null;
        Stv2Name = null;

        JAMobile = null;
        JANetz = null;

        STV1Mobile = null;
        STV1Netz = null;
        STV2Mobile = null;
        STV2Netz = null;

        NBR1JAMobile = null;
        NBR1JANetz = null;
        NBR1STVMobile = null;
        NBR1STVNetz = null;

        NBR2JAMobile = null;
        NBR2JANetz = null;
        NBR2STVMobile = null;
        NBR2STVNetz = null;

        // The send button and the accuracy, elevation and position fields are put back into their
        // offline state, as in the accept path of showDialog.
        mActivity.sendButton.setClickable(false);
        mActivity.sendButton.setLongClickable(false);

        CSB.setText(mActivity.sendButton, R.string.offline);

        CSB.setText(mAccuracy, R.string.offline);
        CSB.setText(mElevation, R.string.offline);

        CSB.setText(mActivity.mLatLngMap, R.string.offline);
        CSB.setText(mActivity.mAccuracyMap, R.string.offline);

        // Every label for the main district and both neighbours is turned red and set to the
        // localized unknown text. saveRegion checks for that text to detect that no district is
        // selected.
        mReviername.setTextColor(Color.RED);
        mReviernummer.setTextColor(Color.RED);
        mJaName.setTextColor(Color.RED);
        mStv1Name.setTextColor(Color.RED);
        mStv2Name.setTextColor(Color.RED);

        mReviername.setText(R.string.unknown);
        mReviernummer.setText(R.string.unknown);
        mJaName.setText(R.string.unknown);
        mStv1Name.setText(R.string.unknown);
        mStv2Name.setText(R.string.unknown);

        mNBR1Reviername.setTextColor(Color.RED);
        mNBR1Reviernummer.setTextColor(Color.RED);
        mNBR1JaName.setTextColor(Color.RED);
        mNBR1StvName.setTextColor(Color.RED);

        mNBR1Reviername.setText(R.string.unknown);
        mNBR1Reviernummer.setText(R.string.unknown);
        mNBR1JaName.setText(R.string.unknown);
        mNBR1StvName.setText(R.string.unknown);

        mNBR2Reviername.setTextColor(Color.RED);
        mNBR2Reviernummer.setTextColor(Color.RED);
        mNBR2JaName.setTextColor(Color.RED);
        mNBR2StvName.setTextColor(Color.RED);

        mNBR2Reviername.setText(R.string.unknown);
        mNBR2Reviernummer.setText(R.string.unknown);
        mNBR2JaName.setText(R.string.unknown);
        mNBR2StvName.setText(R.string.unknown);


        // Every call button gets its grey icon. The drawables are loaded through the activity's
        // resources, not the context argument.
        JAImageButton1.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.phonegrey));
        JAImageButton2.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.telephonygrey));
        JAImageButton3.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.gpssmsgrey));

        STV1ImageButton01.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.phonegrey));
        STV1ImageButton02.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.telephonygrey));
        STV1ImageButton03.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.gpssmsgrey));

        STV2ImageButton01.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.phonegrey));
        STV2ImageButton02.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.telephonygrey));
        STV2ImageButton03.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.gpssmsgrey));

        NBR1JAImageButton1.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.phonegrey));
        NBR1JAImageButton2.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.telephonygrey));
        NBR1JAImageButton3.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.gpssmsgrey));


        NBR1STVImageButton01.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.phonegrey));
        NBR1STVImageButton02.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.telephonygrey));
        NBR1STVImageButton03.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.gpssmsgrey));

        NBR2JAImageButton1.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.phonegrey));
        NBR2JAImageButton2.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.telephonygrey));
        NBR2JAImageButton3.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.gpssmsgrey));

        NBR2STVImageButton01.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.phonegrey));
        NBR2STVImageButton02.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.telephonygrey));
        NBR2STVImageButton03.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.gpssmsgrey));

        // File.delete returns false when the file is missing or cannot be removed. The toast
        // appears only on success, and the same boolean is returned to the caller.
        boolean deleted = xmlFile.delete();
        if (deleted)
            Toast.makeText(context, R.string.region_deleted, Toast.LENGTH_SHORT).show();

        // The toolbar is refreshed last, so its region-file flag reflects the state after the
        // delete.
        TBM.setToolBar(isGPS_ON(context), mActivity.isDataLoaded(), mActivity.isRegionFileExisting(context), isValueInPositionField(mContext), false);

        return deleted;
    }


    // Suche nach einem Revier
    public int StartSearch(Context context, String searchString, boolean showResult) {

        // Unlike SearchPerson, the search string is used as the district name directly, with no
        // conversion from a number.
        hideSoftKeyBoard();

        String PersonName = searchString;
        int success = BinarySearch.binarySearch(msKanton.getRevierNamenArray(), PersonName);

        // The index is kept even when showResult is false, so later code sees the latest lookup.
        regionIndex = success;

        // Passing false lets a caller get only the index, with no dialog and no UI change. A
        // negative return value means the name was not found, which showDialog would report as not
        // found.
        if (showResult) showDialog(context, success, true);

        return success;
    }


    /**
     * Builds one serialisable Region for the district whose name is given. It holds three Revier
     * objects (the district and its two neighbours) plus the given border area and polygon points.
     * It also overwrites the shared fields and regionIndex, and returns null if any step throws.
     */
    public Region StoreRegion(final Context context, String region, Double area, Koordinaten coords) {

        // The three slots are filled in the fixed order main, neighbour 1, neighbour 2.
        Revier[] rview = new Revier[3];
        Region reg = null;
        Revier rv1;
        Revier rv2;
        Revier rv3;

        try {

            // The lookup result is stored in regionIndex as well as in the local index.
            int index = regionIndex = BinarySearch.binarySearch(msKanton.getRevierNamenArray(), region);
            // When the name is not found, the shared fields keep their earlier values. The lookups
            // below are then made with a negative index; any exception they raise is caught,
            // logged, and null is returned.
            if (index >= 0) {

                Reviername = msKanton.getRegionList().get(index).getReviere()[0].getName();
                Reviernummer = msKanton.getRegionList().get(index).getReviere()[0].getNummer();
                JaName = msKanton.getRegionList().get(index).getReviere()[0].getJagdaufsicht();
                Stv1Name = msKanton.getRegionList().get(index).getReviere()[0].getJagdaufsichtStv1();
                Stv2Name = msKanton.getRegionList().get(index).getReviere()[0].getJagdaufsichtStv2();
                JAMobile = msKanton.getRegionList().get(index).getReviere()[0].getJAMobile();
                JANetz = msKanton.getRegionList().get(index).getReviere()[0].getJANetz();
                STV1Mobile = msKanton.getRegionList().get(index).getReviere()[0].getSTV1Mobile();
                STV2Mobile = msKanton.getRegionList().get(index).getReviere()[0].getSTV2Mobile();
                STV1Netz = msKanton.getRegionList().get(index).getReviere()[0].getSTV1Netz();
                STV2Netz = msKanton.getRegionList().get(index).getReviere()[0].getSTV2Netz();

                // These neighbour numbers come from the main entry's own references, but the
                // assignments from entries [1] and [2] below replace them. The values that end up
                // in the Revier objects are therefore the neighbours' own numbers.
                NBR1Reviernummer = msKanton.getRegionList().get(index).getReviere()[0].getNBR1Nummer();
                NBR2Reviernummer = msKanton.getRegionList().get(index).getReviere()[0].getNBR2Nummer();

                NBR1Reviername = msKanton.getRegionList().get(index).getReviere()[1].getName();
                NBR1Reviernummer = msKanton.getRegionList().get(index).getReviere()[1].getNummer();
                NBR1JaName = msKanton.getRegionList().get(index).getReviere()[1].getJagdaufsicht();
                NBR1Stv1Name = msKanton.getRegionList().get(index).getReviere()[1].getJagdaufsichtStv1();
                NBR1JAMobile = msKanton.getRegionList().get(index).getReviere()[1].getJAMobile();
                NBR1JANetz = msKanton.getRegionList().get(index).getReviere()[1].getJANetz();
                NBR1STVMobile = msKanton.getRegionList().get(index).getReviere()[1].getSTV1Mobile();
                NBR1STVNetz = msKanton.getRegionList().get(index).getReviere()[1].getSTV1Netz();

                NBR2Reviername = msKanton.getRegionList().get(index).getReviere()[2].getName();
                NBR2Reviernummer = msKanton.getRegionList().get(index).getReviere()[2].getNummer();
                NBR2JaName = msKanton.getRegionList().get(index).getReviere()[2].getJagdaufsicht();
                NBR2Stv1Name = msKanton.getRegionList().get(index).getReviere()[2].getJagdaufsichtStv1();
                NBR2JAMobile = msKanton.getRegionList().get(index).getReviere()[2].getJAMobile();
                NBR2JANetz = msKanton.getRegionList().get(index).getReviere()[2].getJANetz();
                NBR2STVMobile = msKanton.getRegionList().get(index).getReviere()[2].getSTV1Mobile();
                NBR2STVNetz = msKanton.getRegionList().get(index).getReviere()[2].getSTV1Netz();
            }

            // The main district's Revier carries all three contacts and both neighbour numbers.
            // Its position strings are copied unchanged from the in-memory entry.
            rv1 = new Revier(Reviername, Reviernummer, msKanton.getRegionList().get(index).getReviere()[0].getPosition().getlatitude(), msKanton.getRegionList().get(index).getReviere()[0].getPosition().getlongitude(), JaName, JAMobile, JANetz, Stv1Name, STV1Mobile, STV1Netz, Stv2Name, STV2Mobile, STV2Netz, NBR1Reviernummer, NBR2Reviernummer);
            // The neighbour Revier objects have no second deputy or neighbour references. Those
            // five trailing values are filled with the localized unknown text, which
            // contains-"unbestimmt" checks treat as a real value unless that text itself contains
            // the word.
            rv2 = new Revier(NBR1Reviername, NBR1Reviernummer, msKanton.getRegionList().get(index).getReviere()[1].getPosition().getlatitude(), msKanton.getRegionList().get(index).getReviere()[1].getPosition().getlongitude(), NBR1JaName, NBR1JAMobile, NBR1JANetz, NBR1Stv1Name, NBR1STVMobile, NBR1STVNetz, context.getString(R.string.unknown), context.getString(R.string.unknown), context.getString(R.string.unknown), context.getString(R.string.unknown), context.getString(R.string.unknown));
            rv3 = new Revier(NBR2Reviername, NBR2Reviernummer, msKanton.getRegionList().get(index).getReviere()[2].getPosition().getlatitude(), msKanton.getRegionList().get(index).getReviere()[2].getPosition().getlongitude(), NBR2JaName, NBR2JAMobile, NBR2JANetz, NBR2Stv1Name, NBR2STVMobile, NBR2STVNetz, context.getString(R.string.unknown), context.getString(R.string.unknown), context.getString(R.string.unknown), context.getString(R.string.unknown), context.getString(R.string.unknown));

            // Each PolygonPt coordinate is converted to a string for the route-point type. For
            // example, a latitude of 47.05 becomes "47.05". An empty point list gives an empty
            // route list and no error.
            List<RtePt> rtePtList = new ArrayList<>();

            // Konvertiere List<PolygonPt> zu List<RtePt>
            for (int i = 0; i < coords.getPolygonPtList().size(); i++) {
                String lat = String.valueOf(coords.getPolygonPtList().get(i).getlat());
                String lon = String.valueOf(coords.getPolygonPtList().get(i).getlon());

                // Add RtePt Points to List
                RtePt item_RtePt = new RtePt();
                item_RtePt.setlat(lat);
                item_RtePt.setlon(lon);

                rtePtList.add(item_RtePt);
            }

            // The area is set on the object returned by getAreaObject, which a freshly created
            // Coordinates must already provide; loadRegion reads the value back through the same
            // getter.
            Coordinates coordinates = new Coordinates();
            coordinates.getAreaObject().setArea(area);
            coordinates.setRtePtList(rtePtList);

            rview[0] = rv1;
            rview[1] = rv2;
            rview[2] = rv3;

            // The Region pairs the three Revier objects with this district's border. Only the main
            // district's border is stored here, which is why saveRegion calls this once per
            // district.
            reg = new Region(rview, coordinates);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is null when an exception was caught above; otherwise it is the fully built
        // Region.
        return reg;

    }

}
