/*
 * Inflates the neighbor tab and stores its views in static fields of MainActivity, where the
 * activity's neighbor update and clear methods find them. For each of the two neighbor grounds it
 * binds name and number fields, a JA name with three image buttons, and an STV name with three
 * more. Each onCreateView overwrites these static fields, so they point at the most recently
 * inflated layout. Finally the fragment asks the hosting activity to reset both neighbor areas.
 */
package com.solvorio.jagdaufsicht;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class NachbarFragment extends Fragment {

    /**
     * Key under which newInstance stores the section number in the arguments bundle.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    public MainActivity mActivity = new MainActivity();


    /**
     * The number goes into arguments instead of a constructor parameter because the framework
     * recreates fragments with the no-argument constructor and restores their Bundle.
     */
    public static NachbarFragment newInstance(int sectionNumber) {
        NachbarFragment fragment = new NachbarFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        // The cast requires the host to be a MainActivity. getActivity is non-null here because
        // the fragment is attached during onCreateView.
        mActivity = (MainActivity) getActivity();
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.nachbar, container, false);

        // This is the progress bar that GetNBRTask shows while it looks up neighbors.
        MainActivity.mNeighborIndicator = (ProgressBar) rootView.findViewById(R.id.neighborprogressbar);

        // erstes Nachbarrevier
        MainActivity.mNBR1Reviername = (TextView) rootView.findViewById(R.id.NBR1Reviername);
        MainActivity.mNBR1Reviernummer = (TextView) rootView.findViewById(R.id.NBR1Reviernummer);

        MainActivity.mNBR1JaName = (TextView) rootView.findViewById(R.id.NBR1JANameVorname);
        MainActivity.NBR1JAImageButton1 = (ImageButton) rootView.findViewById(R.id.NBR1JAImageButton1);
        MainActivity.NBR1JAImageButton2 = (ImageButton) rootView.findViewById(R.id.NBR1JAImageButton2);
        MainActivity.NBR1JAImageButton3 = (ImageButton) rootView.findViewById(R.id.NBR1JAImageButton3);

        MainActivity.mNBR1StvName = (TextView) rootView.findViewById(R.id.NBR1STVNameVorname);
        MainActivity.NBR1STVImageButton01 = (ImageButton) rootView.findViewById(R.id.NBR1STVImageButton01);
        MainActivity.NBR1STVImageButton02 = (ImageButton) rootView.findViewById(R.id.NBR1STVImageButton02);
        MainActivity.NBR1STVImageButton03 = (ImageButton) rootView.findViewById(R.id.NBR1STVImageButton03);

        // zweites Nachbarrevier
        MainActivity.mNBR2Reviername = (TextView) rootView.findViewById(R.id.NBR2Reviername);
        MainActivity.mNBR2Reviernummer = (TextView) rootView.findViewById(R.id.NBR2Reviernummer);

        MainActivity.mNBR2JaName = (TextView) rootView.findViewById(R.id.NBR2JANameVorname);
        MainActivity.NBR2JAImageButton1 = (ImageButton) rootView.findViewById(R.id.NBR2JAImageButton1);
        MainActivity.NBR2JAImageButton2 = (ImageButton) rootView.findViewById(R.id.NBR2JAImageButton2);
        MainActivity.NBR2JAImageButton3 = (ImageButton) rootView.findViewById(R.id.NBR2JAImageButton3);

        MainActivity.mNBR2StvName = (TextView) rootView.findViewById(R.id.NBR2STVNameVorname);
        MainActivity.NBR2STVImageButton01 = (ImageButton) rootView.findViewById(R.id.NBR2STVImageButton01);
        MainActivity.NBR2STVImageButton02 = (ImageButton) rootView.findViewById(R.id.NBR2STVImageButton02);
        MainActivity.NBR2STVImageButton03 = (ImageButton) rootView.findViewById(R.id.NBR2STVImageButton03);

        // Bis ein Revier ausgewertet ist: "unbestimmt", Knöpfe grau und gesperrt
        mActivity.clearNBR1();
        mActivity.clearNBR2();

        return rootView;

    }

}
