/*
 * Handles the allow button of the people-tab permission dialog built by BottomBarController. It
 * rechecks the same six permissions, and if any is still missing, it requests them all from the
 * activity with request code 2 and closes the dialog. If all are granted, it creates the people
 * fragment and selects that tab through the controller.
 */
package app.dialog;

import android.Manifest;
import android.app.Dialog;
import android.view.View;

import app.live.ui2.PeopleFragment;

public class PermissionClickListener implements View.OnClickListener {
    public final BottomBarController bottomBarController;
    public final Dialog dialog;

    public PermissionClickListener(BottomBarController bottomBarController, Dialog dialog) {
        this.bottomBarController = bottomBarController;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO};
        if (!bottomBarController.hasPermissions(permissions)) {
            androidx.core.app.ActivityCompat.requestPermissions(bottomBarController.activity, permissions, 2);
            dialog.dismiss();
        } else {
            bottomBarController.peopleFragment = PeopleFragment.newInstance("", "", "", "");
            bottomBarController.selectTab(BottomBarController.Tab.people);
        }
    }
}
