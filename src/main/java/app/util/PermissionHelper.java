/*
 * Checks and requests the camera and external storage read and write permissions for one activity.
 * The has-methods query the current grant state, and requestPermissions asks only for the ones
 * still missing under request code 7, so the activity's permission result callback gets that code.
 * settingsIntent is prepared for callers who want to send the user to the app's system settings
 * page.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    public Intent settingsIntent;

    public Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;

        // Setting Settings Intent
        settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Points the settings screen at this app's own package.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        settingsIntent.setData(uri);
    }

    public boolean hasCameraPermission(){
        // Before Android M, permissions are granted at install time, so camera access is taken as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return false;

        return true;
    }

    /**
     * True only when both storage permissions and camera are all granted.
     */
    public boolean hasAllPermissions(){
        boolean hasWriteAccess = (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

        boolean hasReadAccess = (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

        boolean hasCameraAccess = hasCameraPermission();

        return (hasWriteAccess && hasReadAccess && hasCameraAccess);
    }

    /**
     * Despite the name, this reports whether Android suggests showing a rationale for any of the
     * three permissions, which is true only after an earlier denial that did not choose "don't ask
     * again".
     */
    public boolean hasAnyPermission(){
        return (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA) ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    public void requestPermissions() {
        boolean hasReadAccess = (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);


        boolean hasWriteAccess = (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);

        boolean hasCameraAccess = hasCameraPermission();

        // Adding Permissions which are necessary for the operation
        List<String> permissionsList = new ArrayList<String>();

        // The list keeps the order camera, read, write. With camera granted and both storage
        // permissions denied, it becomes READ then WRITE.
        if (!hasCameraAccess)
            permissionsList.add(Manifest.permission.CAMERA);

        if (!hasReadAccess)
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (!hasWriteAccess)
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Requesting access
        if (!permissionsList.isEmpty()) {
            String[] permissionsListArr = permissionsList.toArray(new String[permissionsList.size()]);

            // Checking whether a rationale should be shown for any permission
            boolean showRationale = (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.RECORD_AUDIO) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.READ_EXTERNAL_STORAGE));

            int PERMISSIONREQUEST = 7; // request code
            // Both branches make the same request, so showRationale does not change the outcome.
            if (showRationale) {
                ActivityCompat.requestPermissions(activity, permissionsListArr, PERMISSIONREQUEST);
            } else {
                ActivityCompat.requestPermissions(activity, permissionsListArr, PERMISSIONREQUEST);
            }
        }
    }
}
