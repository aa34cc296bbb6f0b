// Stand-in for CameraKit's CameraView (com.wonderkiln:camerakit, not served by any registry):
// no camera here. It keeps start/stop and the facing, and a capture hands its listeners a plain
// image: a small solid JPEG drawn at run time.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private final List<CameraKitEventListener> listeners = new ArrayList<>();
    private boolean started;
    private int facing;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.DKGRAY);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void onResume(LifecycleOwner owner) {
        start();
    }

    public void onPause(LifecycleOwner owner) {
        stop();
    }

    /** 0 = back, 1 = front, as CameraKit's constants. */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    public void addCameraKitListener(CameraKitEventListener listener) {
        listeners.add(listener);
    }

    /** Delivers the captured image to every listener on the main thread, as the camera would. */
    public void captureImage() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(facing == 1 ? Color.rgb(0x33, 0x66, 0x99) : Color.rgb(0x99, 0x66, 0x33));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final CameraKitImage image = new CameraKitImage(out.toByteArray());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (CameraKitEventListener listener : new ArrayList<>(listeners)) {
                    listener.onImage(image);
                }
            }
        });
    }
}
