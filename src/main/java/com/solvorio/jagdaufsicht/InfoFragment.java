/*
 * Builds the info screen from the inflated layout. It shows the app version read from the package
 * manager and the formatted timestamps of two databases taken from static MainActivity fields. It
 * makes an email text tappable and wires four buttons: one shares a recommendation text through a
 * send chooser, and three open web pages through MyUtils. View references are written into static
 * MainActivity fields, so that state is shared with other classes. The fragment should be created
 * with newInstance, because onCreateView reads the section number from the arguments it sets.
 */
package com.solvorio.jagdaufsicht;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class InfoFragment extends Fragment {

    /**
     * Key under which newInstance stores the section number and onCreateView reads it back for the
     * section label.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static and shared by every instance; newInstance sets it to the caller's context, and
     * onCreateView replaces it with the application context.
     */
    static Context mContext;
    /**
     * Helper bound to the hosting activity in onCreateView; the three web-page buttons call it.
     */
    MyUtils mu = null;
    static File file;

    /**
     * Replaced by the hosting activity at the start of onCreateView; the click handlers use that
     * activity for resources and page opening.
     */
    public MainActivity mActivity = new MainActivity();

    /**
     * Package info of this app itself, loaded in onCreateView for the version label; being static,
     * the last loaded value is shared across instances.
     */
    static PackageInfo pinfo;

    /**
     * Puts the section number into the fragment arguments, which the framework keeps when it
     * recreates the fragment, and also records the given context in the static field.
     */
    public static InfoFragment newInstance(Context context, int sectionNumber) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        mContext = context;

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        mContext = mActivity.getApplicationContext();
        mu = new MyUtils(mActivity);

        try {
            // Flag 0 asks for basic package info only, which already includes versionName.
            pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0);
        }
        catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        }
        View infoView = inflater.inflate(R.layout.info, container, false);

        // Views are published through static MainActivity fields rather than kept locally, so code
        // holding only MainActivity can reach these labels and buttons.
        MainActivity.versionName = (TextView) infoView.findViewById(R.id.textView2);
        String strVersion = "Version " + pinfo.versionName;
        MainActivity.versionName.setText(strVersion);

        MainActivity.dbjadatum = (TextView) infoView.findViewById(R.id.dbjadatum);
        MainActivity.dbrgdatum = (TextView) infoView.findViewById(R.id.dbrgdatum);
        String strJADate = "";
        String strRGDate = "";
        // Pattern gives day.month.year hours:minutes in Zurich time, regardless of the device
        // zone. For example, 12:00 UTC on a summer day is shown as 14:00.
        SimpleDateFormat pattern = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        pattern.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));
        // When no date is known, the label keeps just its prefix with nothing after it.
        if (MainActivity.currentJADate == null)
            MainActivity.dbjadatum.setText("JA-DB: ");
        else {
            strJADate = pattern.format(MainActivity.currentJADate);
            MainActivity.dbjadatum.setText("JA-DB: " + strJADate);
        }
        if (MainActivity.currentRGDate == null)
            MainActivity.dbrgdatum.setText("RG-DB: ");
        else {
            strRGDate = pattern.format(MainActivity.currentRGDate);
            MainActivity.dbrgdatum.setText("RG-DB: " + strRGDate);
        }

        MainActivity.emailInfoHyperlink = (TextView) infoView.findViewById(R.id.TextView09);
        // Turns any email address in this text into a tappable link that opens a mail app.
        Linkify.addLinks(MainActivity.emailInfoHyperlink, Linkify.EMAIL_ADDRESSES);

        MainActivity.ButtonEmpfehlen = (Button) infoView.findViewById(R.id.button1);
        MainActivity.ButtonEmpfehlen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Plain-text ACTION_SEND carrying the forwardsms string followed by store links;
                // the chooser lets the user pick which app sends it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.forwardsms)
                        + "\n\nhttps://play.google.com/store/apps/details?id=com.solvorio.jagdaufsicht\n\n oder f\u00fcr iOS im Apple Store\n\nhttps://apps.apple.com/ch/app/ag-jagdaufsicht/id1017606467\n");
                startActivity(Intent.createChooser(sendIntent, (CharSequence) mActivity.getResources().getText(R.string.send_to)));
            }
        });

        MainActivity.ButtonImpressum = (Button) infoView.findViewById(R.id.button2);
        MainActivity.ButtonImpressum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the page through MyUtils using the hosting activity; the other two buttons
                // work the same way with different addresses.
                mu.openWebPage(mActivity, "https://jagdinfo.example/");
            }
        });

        MainActivity.ButtonEULA = (Button) infoView.findViewById(R.id.button3);
        MainActivity.ButtonEULA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mu.openWebPage(mActivity, "https://jagdinfo.example/eula/");
            }
        });

        MainActivity.ButtonDSE = (Button) infoView.findViewById(R.id.button4);
        MainActivity.ButtonDSE.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mu.openWebPage(mActivity, "https://jagdinfo.example/dse/");
            }
        });

        TextView textView = (TextView) infoView.findViewById(R.id.section_label);
        // Shows the number given to newInstance; without arguments, getArguments would return null
        // and this line would throw.
        textView.setText(Integer.toString(getArguments().getInt(ARG_SECTION_NUMBER)));

        return infoView;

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
}
