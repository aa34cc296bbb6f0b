package app.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import c.l.a.e0;
import c.l.a.u;
import c.l.a.x;
import c.l.a.z;

/**
 * Makes video thumbnails for image requests whose URI scheme is "video".
 */
public class VideoRequestHandler extends z {

    @Override
    public boolean a(x data) {
        return "video".equals(data.d.getScheme());
    }

    @Override
    public z.a_2 a(x data, int networkPolicy) {
        // Builds a mini thumbnail from the URI path and reports it as loaded from disk.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.d.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        u.d_2 loadedFrom = u.d_2.DISK;
        e0.a(bitmap, "bitmap == null");

        return new z.a_2(bitmap, null, loadedFrom, 0);
    }
}
