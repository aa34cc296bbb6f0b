// Stand-in for the nocropper library's CropperView (no registry serves it): an image view that
// shows a bitmap either filling the view (cropToCenter) or whole (fitToCenter) and hands back the
// shown part as the cropped bitmap.
package com.fenchtose.nocropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropperView extends ImageView {

    private Bitmap bitmap;
    private boolean cropMode = false;
    private float maxZoom = 1f;

    public CropperView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setMaxZoom(float zoom) {
        maxZoom = zoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /** Scales the image to fill the view; the overflow is cut off evenly on both sides. */
    public void cropToCenter() {
        cropMode = true;
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Scales the image to show it whole inside the view. */
    public void fitToCenter() {
        cropMode = false;
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** The part of the image the view shows: the centred part of the view's shape when filling. */
    public BitmapResult getCroppedBitmap() {
        if (bitmap == null) return new BitmapResult(null);
        if (!cropMode || getWidth() == 0 || getHeight() == 0) return new BitmapResult(bitmap);
        float viewRatio = getWidth() / (float) getHeight();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cw = w, ch = h;
        if (w / (float) h > viewRatio) cw = Math.max(1, Math.round(h * viewRatio));
        else ch = Math.max(1, Math.round(w / viewRatio));
        return new BitmapResult(Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch));
    }

    public static class BitmapResult {
        private final Bitmap bitmap;

        public BitmapResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
