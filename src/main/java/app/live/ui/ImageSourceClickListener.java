/*
 * Acts on the choice made in EditProfileFragment's picture source dialog: the first item starts
 * the camera, which writes into a file in app storage, and any other item opens the gallery
 * through the fragment.
 */
package app.live.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import app.util.AppUtils;

import com.fenleto.liveplus.App;

import java.io.File;

public class ImageSourceClickListener implements DialogInterface.OnClickListener {

    public final EditProfileFragment fragment;

    public ImageSourceClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 is the camera; every other index falls through to the gallery.
        if (which == 0) {
            if (fragment.permissionHelper.hasCameraPermission()) {
                Intent intent;

                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                File file = new File(App.getContext().getFilesDir(), fragment.tmpAvatarName);
                // The URI is kept on the fragment because the camera writes the picture to it
                // instead of returning it.
                fragment.cameraImageUri = AppUtils.getFileUri(file);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.cameraImageUri);
                try {
                    intent.putExtra("return-data", true);
                    // The fragment receives the capture result under request code 1.
                    fragment.startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Without camera permission, only the permission request is made; the camera does
                // not open until the user picks again.
                fragment.permissionHelper.requestPermissions();
            }
        } else {
            EditProfileFragment.retryOpenGallery(fragment);
        }
    }
}
