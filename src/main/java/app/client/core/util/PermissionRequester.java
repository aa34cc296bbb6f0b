package app.client.core.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks for one set of runtime permissions under one request code and keeps the answer.
 */
public class PermissionRequester {
    public final Activity activity;
    public final String[] permissions;
    public final int requestCode;
    public boolean granted;

    public PermissionRequester(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    /** Keeps whether every permission of this requester's own request was granted. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode) return;
        granted = allGranted(grantResults);
    }

    /** Whether an answer grants every permission it asked for; an empty one grants nothing. */
    public static boolean allGranted(int[] grantResults) {
        boolean all = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) all = false;
        }
        return all;
    }
}
