/*
 * Turns a captured camera image into a thumbnail file and hands it to the broadcast activity.
 * onImage decodes the JPEG through AppUtils with a 250 by 250 target. It writes the result as a
 * PNG named after the activity's streamId in the app's private files directory, then passes that
 * file to uploadVideo. If a NullPointerException occurs anywhere on that path, the upload is
 * skipped and the activity moves on through proceedToBroadcast.
 */
package app.broadcast.setup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitEventListenerAdapter;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitVideo;

import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;

import app.util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ThumbnailSaveCallback extends CameraKitEventListenerAdapter {

    public final PreBroadcastActivity.BroadcastViews activity;

    public ThumbnailSaveCallback(PreBroadcastActivity.BroadcastViews activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(CameraKitEvent e) {
        super.onEvent(e);
    }

    public void onImage(CameraKitImage image) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap loadedImage = AppUtils.decodeSampledBitmap(
                    image.getJpeg(), 250, 250);
            // Example: streamId abc gives the path filesDir/abc.png, and a later capture for the
            // same stream overwrites that file.
            String fileName = activity.outer.getFilesDir().getAbsolutePath() + "/"
                    + activity.outer.streamId + ".png";
            File imageFile = new File(fileName);
            OutputStream fos = null;
            try {
                fos = new BufferedOutputStream(new FileOutputStream(imageFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                // PNG is lossless, so the quality value 85 does not affect the output.
                loadedImage.compress(Bitmap.CompressFormat.PNG, 85, fos);
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            activity.outer.uploadVideo(imageFile);
        } catch (NullPointerException e) {
            e.printStackTrace();
            // The upload is skipped and the activity continues through proceedToBroadcast.
            PreBroadcastActivity.proceedToBroadcast(activity.outer);
        }
    }

    @Override
    public void onVideo(CameraKitVideo bytes) {
        super.onVideo(bytes);
    }
}
