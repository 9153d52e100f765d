/*
 * Builds the main screen and cross-fades from the activity's splash image to it. It pulses the
 * send button and the location labels, and publishes view references into static MainActivity
 * fields. The send button's click opens NoteListActivity with the current coordinates. A long
 * click on it cycles the coordinate display through three formats, using two static MainActivity
 * flags as its state. The online/offline switch clears both stored positions and turns location
 * handling off or back on.
 */
package com.solvorio.jagdaufsicht;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class MainFragment extends Fragment {

    /**
     * Key under which newInstance stores the section number and onCreateView reads it back for the
     * section label.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Replaced by the hosting activity at the start of onCreateView; every handler reads positions
     * and helpers through it.
     */
    public MainActivity mActivity = new MainActivity();


    /**
     * Stores the section number in the arguments so it survives fragment recreation.
     */
    public static MainFragment newInstance(int sectionNumber) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        mActivity = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.main, container, false);

        // The splash image belongs to the activity layout, not to rootView. That layout is the
        // first child of the content root, so the lookup starts there.
        ViewGroup mContainerView = (ViewGroup)((ViewGroup) this.mActivity.findViewById(android.R.id.content)).getChildAt(0);
        final ImageView splashScreen = (ImageView) mContainerView.findViewById(R.id.splash);

        // Over 3000 ms the splash goes from alpha 1 to 0 while rootView goes from 0 to 1.
        crossFadeAnimation(rootView, splashScreen, 3000);

        // Unlike the static fields set below, sendButton is an instance field of the activity.
        mActivity.sendButton = (Button) rootView.findViewById(R.id.sendButton);
        mActivity.sendButton.setTextColor(getResources().getColor(R.color.holo_orange_dark));
        //Instantiates the animation
        Animation buttonAnimation = new AlphaAnimation(0, 1);
        //With half a second duration
        buttonAnimation.setDuration(500);
        //and makes it start slowly
        buttonAnimation.setStartOffset(20);
        //Makes animation go back and forth with opposite fade
        buttonAnimation.setRepeatMode(Animation.REVERSE);
        //and repeat it for ever
        buttonAnimation.setRepeatCount(Animation.INFINITE);
        //Sets Animation to the send button
        mActivity.sendButton.startAnimation(buttonAnimation);

        // The address label pulses with the same settings as the button but keeps its own text
        // color. Each full fade in and out takes 1000 ms.
        MainActivity.mAddress = (TextView) rootView.findViewById(R.id.address);
        //Instantiates the animation
        Animation addressAnimation = new AlphaAnimation(0, 1);
        //With half a second duration
        addressAnimation.setDuration(500);
        //and makes it start slowly
        addressAnimation.setStartOffset(20);
        //Makes animation go back and forth with opposite fade
        addressAnimation.setRepeatMode(Animation.REVERSE);
        //and repeat it for ever
        addressAnimation.setRepeatCount(Animation.INFINITE);
        //Sets Animation to the TextView Adresse
        MainActivity.mAddress.startAnimation(addressAnimation);

        MainActivity.mAccuracy = (TextView) rootView.findViewById(R.id.accuracy);
        MainActivity.mAccuracy.setTextColor(getResources().getColor(R.color.holo_orange_dark));

        //Instantiates the animation
        Animation InfoAnimation = new AlphaAnimation(0, 1);
        //With half a second duration
        InfoAnimation.setDuration(500);
        //and makes it start slowly
        InfoAnimation.setStartOffset(20);
        //Makes animation go back and forth with opposite fade
        InfoAnimation.setRepeatMode(Animation.REVERSE);
        //and repeat it for ever
        InfoAnimation.setRepeatCount(Animation.INFINITE);
        //Sets Animation to the TextView accuracy
        MainActivity.mAccuracy.startAnimation(InfoAnimation);

        MainActivity.mElevation = (TextView) rootView.findViewById(R.id.elevation);
        MainActivity.mElevation.setTextColor(getResources().getColor(R.color.holo_orange_dark));
        //Instantiates the animation
        Animation elevationAnimation = new AlphaAnimation(0, 1);
        //With half a second duration
        elevationAnimation.setDuration(500);
        //and makes it start slowly
        elevationAnimation.setStartOffset(20);
        //Makes animation go back and forth with opposite fade
        elevationAnimation.setRepeatMode(Animation.REVERSE);
        //and repeat it for ever
        elevationAnimation.setRepeatCount(Animation.INFINITE);
        //Sets Animation to the TextView Höhe über Meer
        MainActivity.mElevation.startAnimation(elevationAnimation);

        // These views are only looked up and stored here; this file never fills their contents.
        MainActivity.mActivityIndicator = (ProgressBar) rootView.findViewById(R.id.progressbar);

        MainActivity.mReviername = (TextView) rootView.findViewById(R.id.Reviername);

        MainActivity.mReviernummer = (TextView) rootView.findViewById(R.id.Reviernummer);

        MainActivity.mJaName = (TextView) rootView.findViewById(R.id.JANameVorname);

        MainActivity.JAImageButton1 = (ImageButton) rootView.findViewById(R.id.JAImageButton1);
        MainActivity.JAImageButton2 = (ImageButton) rootView.findViewById(R.id.JAImageButton2);
        MainActivity.JAImageButton3 = (ImageButton) rootView.findViewById(R.id.JAImageButton3);

        MainActivity.mStv1Name = (TextView) rootView.findViewById(R.id.STV1NameVorname);
        MainActivity.STV1ImageButton01 = (ImageButton) rootView.findViewById(R.id.STV1ImageButton01);
        MainActivity.STV1ImageButton02 = (ImageButton) rootView.findViewById(R.id.STV1ImageButton02);
        MainActivity.STV1ImageButton03 = (ImageButton) rootView.findViewById(R.id.STV1ImageButton03);

        // These two are assigned without a cast, so the generic findViewById takes the type
        // declared by the MainActivity fields.
        MainActivity.stv2Name = rootView.findViewById(R.id.Stv2);
        MainActivity.stv2Buttons = rootView.findViewById(R.id.STV2LinearLayout);
        MainActivity.mStv2Name = (TextView) rootView.findViewById(R.id.STV2NameVorname);
        MainActivity.STV2ImageButton01 = (ImageButton) rootView.findViewById(R.id.STV2ImageButton01);
        MainActivity.STV2ImageButton02 = (ImageButton) rootView.findViewById(R.id.STV2ImageButton02);
        MainActivity.STV2ImageButton03 = (ImageButton) rootView.findViewById(R.id.STV2ImageButton03);

        // The third button in each person row is enabled and given the gpssms icon.
        MainActivity.JAImageButton3.setEnabled(true);
        MainActivity.JAImageButton3.setImageDrawable(getResources().getDrawable(R.drawable.gpssms));

        MainActivity.STV1ImageButton03.setEnabled(true);
        MainActivity.STV1ImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssms));

        MainActivity.STV2ImageButton03.setEnabled(true);
        MainActivity.STV2ImageButton03.setImageDrawable(getResources().getDrawable(R.drawable.gpssms));

        MainActivity.revierLayout = rootView.findViewById(R.id.LinearLayout2222);

        // latitude and longitude are fields of this listener, not locals. They are null until a
        // location is seen, and they keep earlier values when a later click finds no location.
        mActivity.sendButton.setOnClickListener(new Button.OnClickListener() {
            String latitude = null;
            String longitude = null;
            @Override
            public void onClick(View view) {
                // With GPS on, the live newLocation is used; otherwise the stored Position is
                // used.
                if (mActivity.isGPS_ON(mActivity)) {
                    if (mActivity.newLocation != null) {
                        latitude = Double.toString(mActivity.newLocation.getLatitude());
                        longitude = Double.toString(mActivity.newLocation.getLongitude());
                    }
                } else {
                    if (mActivity.Position != null) {
                        latitude = Double.toString(mActivity.Position.getLatitude());
                        longitude = Double.toString(mActivity.Position.getLongitude());
                    }
                }
                // Passes the coordinates as strings, possibly null, under "latitude" and
                // "longitude" to NoteListActivity.
                Intent noteIntent = new Intent(mActivity, NoteListActivity.class);
                Bundle carryar = new Bundle();
                carryar.putString("latitude", latitude);
                carryar.putString("longitude", longitude);
                noteIntent.putExtras(carryar);
                startActivity(noteIntent);
            }

        });

        // setOnClickListener makes a view clickable, so clicking is turned off only after the
        // listener is attached; reversing the order would leave the button active.
        mActivity.sendButton.setClickable(false);

        // Long click cycles the coordinate display: WGS84 decimal -> WGS84 DMS -> CH1903
        mActivity.sendButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Position is read without a null check, so it must be set before a long click
                // reaches here.
                Double currentLatitude = mActivity.Position.getLatitude();
                Double currentLongitude = mActivity.Position.getLongitude();

                // 0.0 marks a missing position, so a missing newLocation is treated like a zeroed
                // one.
                Double latitudeGPS = 0.0;
                Double longitudeGPS = 0.0;

                if (mActivity.newLocation != null) {
                    latitudeGPS = mActivity.newLocation.getLatitude();
                    longitudeGPS = mActivity.newLocation.getLongitude();
                }

                // && binds tighter than ||, so this runs if Position has both values non-zero, or
                // if newLocation exists with both values non-zero.
                if (currentLatitude.equals(0.0) == false && currentLongitude.equals(0.0) == false
                        || mActivity.newLocation != null && latitudeGPS.equals(0.0) == false && longitudeGPS.equals(0.0) == false) {

                    // Cycle state uses two flags. With WGS84DMS false it shows DMS. With WGS84DMS
                    // true and CH1903 false it shows CH1903. With both true it resets both flags
                    // and shows decimal. So the order is decimal, DMS, CH1903, decimal.
                    if (!MainActivity.WGS84DMS) {

                        MainActivity.WGS84DMS = true;
                        String uniformLocalizedCoordinates = null;
                        // A zeroed Position means only newLocation holds a fix, so it becomes the
                        // source; otherwise Position is used.
                        if (currentLatitude.equals(0.0) == true && currentLongitude.equals(0.0) == true)
                            uniformLocalizedCoordinates = MainActivity.MU.getLocalizedCoordinateDMSString(mActivity, mActivity.newLocation);
                        else
                            uniformLocalizedCoordinates = MainActivity.MU.getLocalizedCoordinateDMSString(mActivity, mActivity.Position);

                        mActivity.CSB.setText(mActivity.sendButton, uniformLocalizedCoordinates);

                    } else {
                        if (MainActivity.CH1903 == false) {
                            MainActivity.CH1903 = true;
                            String uniformLocalizedCoordinates = null;
                            Integer[] ch1903;

                            if (currentLatitude.equals(0.0) == true && currentLongitude.equals(0.0) == true)
                                ch1903 = mActivity.getCH1903Coordinates(mActivity.newLocation);
                            else
                                ch1903 = mActivity.getCH1903Coordinates(mActivity.Position);

                            // The label is built from mActivity.ch1903Position, not from the
                            // returned array. It changes only when both array values are non-zero,
                            // yet the flag is already set, so the next long click returns to
                            // decimal.
                            if (ch1903[0] != 0 && ch1903[1] != 0) {
                                uniformLocalizedCoordinates = MainActivity.MU.getLocalizedCoordinateString(mActivity, mActivity.ch1903Position);
                                mActivity.CSB.setText(mActivity.sendButton, uniformLocalizedCoordinates);
                            }

                        } else {
                            MainActivity.WGS84DMS = false;
                            MainActivity.CH1903 = false;
                            String uniformLocalizedCoordinates = null;

                            if (currentLatitude.equals(0.0) == true && currentLongitude.equals(0.0) == true) {
                                uniformLocalizedCoordinates = MainActivity.MU.getLocalizedCoordinateString(mActivity, mActivity.newLocation);
                                mActivity.CSB.setText(mActivity.sendButton, uniformLocalizedCoordinates);
                            }
                            else {
                                uniformLocalizedCoordinates = MainActivity.MU.getLocalizedCoordinateString(mActivity, mActivity.Position);
                                mActivity.CSB.setText(mActivity.sendButton, uniformLocalizedCoordinates);
                            }
                        }
                    }
                }
                // Returning true consumes the long click, so the normal click handler does not
                // also run.
                return true;
            }
        });

        // Attaching a long-click listener makes the view long-clickable, so it is turned off after
        // the listener is attached, for the same reason as the click.
        mActivity.sendButton.setLongClickable(false);

        MainActivity.switchOnlineOffline = (Switch)rootView.findViewById(R.id.switch1);
        MainActivity.switchOnlineOffline.setSwitchTextAppearance(getActivity(), R.style.online);

        // In both branches CH1903 is cleared and both positions are zeroed, so the long-click 0.0
        // checks treat them as unset until a new fix arrives.
        MainActivity.switchOnlineOffline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean onoff) {

                if (onoff) {
                    MainActivity.CH1903 = false;
                    if (mActivity.Position != null) {
                        mActivity.Position.setLatitude(0);
                        mActivity.Position.setLongitude(0);
                    }
                    if (mActivity.newLocation != null) {
                        mActivity.newLocation.setLatitude(0);
                        mActivity.newLocation.setLongitude(0);
                    }
                    // Checked means offline: it gets the offline text style and a false GPS status
                    // notification.
                    MainActivity.switchOnlineOffline.setSwitchTextAppearance(getActivity(), R.style.offline);

                    mActivity.SendGPSStatusNotification(false);

                } else {
                    MainActivity.CH1903 = false;
                    if (mActivity.Position != null) {
                        mActivity.Position.setLatitude(0);
                        mActivity.Position.setLongitude(0);
                    }
                    if (mActivity.newLocation != null) {
                        mActivity.newLocation.setLatitude(0);
                        mActivity.newLocation.setLongitude(0);
                    }
                    MainActivity.switchOnlineOffline.setSwitchTextAppearance(getActivity(), R.style.online);
                    // Unchecked means online: it checks the GPS license and posts a true status
                    // notification, then requests a location only if the static isGPS flag is set.
                    mActivity.checkGPSLicense();

                    mActivity.SendGPSStatusNotification(true);


                    if (MainActivity.isGPS) {
                        mActivity.getLocation();
                    }
                }
            }
        });

        TextView textView = (TextView) rootView.findViewById(R.id.section_label);
        // Shows the number given to newInstance; this needs the arguments that newInstance sets.
        textView.setText(Integer.toString(getArguments().getInt(ARG_SECTION_NUMBER)));

        return rootView;

    }

    @Override
    public void onStart() {
        super.onStart();

    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {

        super.onPause();

    }

    /**
     * Plays a fade-out and a fade-in together, with the set's duration applied to both. The linear
     * interpolator changes alpha at a steady rate, so with 3000 ms both views are at alpha 0.5
     * after 1500 ms.
     */
    private void crossFadeAnimation(final View fadeInTarget, final View fadeOutTarget, final long totalDuration) {

        final AnimatorSet fadeAnimation = new AnimatorSet();

        ObjectAnimator fadeOutAnimation = ObjectAnimator.ofFloat(fadeOutTarget, View.ALPHA, 1f, 0f);
        fadeOutAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the fade-out finishes, GONE removes the view from layout and touch
                // handling, not just from sight.
                fadeOutTarget.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        fadeOutAnimation.setInterpolator(new LinearInterpolator());

        ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(fadeInTarget, View.ALPHA, 0f, 1f);
        fadeInAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start, because a hidden view would not show the fade-in.
                fadeInTarget.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        fadeInAnimation.setInterpolator(new LinearInterpolator());

        fadeAnimation.setDuration(totalDuration);
        fadeAnimation.playTogether(fadeOutAnimation, fadeInAnimation);
        fadeAnimation.start();
    }

}
