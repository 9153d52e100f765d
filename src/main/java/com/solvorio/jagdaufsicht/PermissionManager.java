/*
 * Subclasses name the permissions they need in setPermission. checkAndRequestPermissions asks the
 * system only for those not yet granted, in one request with code 100, and stores the activity.
 * The activity then passes the system's answer to checkResult, which shows the short names of any
 * refused permissions. checkResult shows nothing unless checkAndRequestPermissions ran first,
 * because only that call sets the activity.
 */
package com.solvorio.jagdaufsicht;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragt die Berechtigungen aus setPermission() an, die noch nicht erteilt sind,
 * und meldet dem Benutzer verweigerte.
 */
public abstract class PermissionManager {
    private static final int PERMISSION_REQUEST = 100;
    private Activity mActivity;

    public abstract List<String> setPermission();

    public void checkAndRequestPermissions(Activity activity) {
        mActivity = activity;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String permission : setPermission()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(permission);
        }
        // When everything is already granted, no request is made, so no result arrives either.
        if (!listPermissionsNeeded.isEmpty())
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[0]), PERMISSION_REQUEST);
    }

    public void checkResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                denied.add(permissions[i].substring(permissions[i].lastIndexOf('.') + 1));
        }
        if (!denied.isEmpty() && mActivity != null)
            Toast.makeText(mActivity, mActivity.getString(R.string.permission_denied) + " " + denied, Toast.LENGTH_LONG).show();
    }
}
