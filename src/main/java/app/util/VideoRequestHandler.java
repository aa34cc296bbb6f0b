/*
 * Picasso request handler for URIs with the scheme "video". It makes a small thumbnail from the
 * file at the URI's path and reports the bitmap as loaded from disk.
 */
package app.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class VideoRequestHandler extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        return "video".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request data, int networkPolicy) {
        // MINI_KIND yields a small thumbnail; ThumbnailUtils returns null when the file cannot be
        // decoded.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        Picasso.LoadedFrom loadedFrom = Picasso.LoadedFrom.DISK;

        return new Result(bitmap, loadedFrom);
    }
}
