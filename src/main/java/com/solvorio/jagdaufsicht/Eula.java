/*
 * Keeps one accepted flag in private preferences and shows the license dialog on every call until
 * that flag is set. show returns true at once when the flag is set. Otherwise it shows a dialog
 * that cannot be dismissed by back or outside taps, and it returns false before the user answers,
 * so the caller has to wait for onEulaAgreedTo. Accepting stores the flag and calls back into the
 * activity; refusing finishes the activity.
 */
package com.solvorio.jagdaufsicht;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Lizenzvereinbarung: wird gezeigt, bis der Benutzer sie angenommen hat.
 * Ablehnen schliesst die App.
 */
public class Eula {
    private static final String PREFERENCES_EULA = "eula";
    private static final String PREF_EULA_ACCEPTED = "eula.accepted";

    public interface OnEulaAgreedTo {
        void onEulaAgreedTo();
    }

    /** true, wenn die Lizenz schon angenommen wurde; sonst Dialog zeigen und false. */
    static boolean show(Context context, final Activity activity) {
        // The file name and key must stay unchanged, or an earlier acceptance is no longer found
        // and the dialog appears again.
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_EULA, Context.MODE_PRIVATE);
        if (preferences.getBoolean(PREF_EULA_ACCEPTED, false))
            return true;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.eula_title)
                .setMessage(R.string.eula_text)
                .setCancelable(false)
                .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously, so the flag is stored before the callback
                        // runs. The cast requires the activity to implement OnEulaAgreedTo, or a
                        // ClassCastException follows.
                        preferences.edit().putBoolean(PREF_EULA_ACCEPTED, true).commit();
                        ((OnEulaAgreedTo) activity).onEulaAgreedTo();
                    }
                })
                .setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
        return false;
    }
}
