/*
 * Picasso callback that hides a viewer row's loading spinner when its profile image load ends, on
 * success or on error alike, so the spinner never stays visible.
 */
package app.dialog;

import android.view.View;

import com.squareup.picasso.Callback;

public class ImageLoadCallback implements Callback {
    public final LiveViewersDialog.ViewersAdapter.ViewerHolder holder;

    public ImageLoadCallback(LiveViewersDialog.ViewersAdapter mAdapter, LiveViewersDialog.ViewersAdapter.ViewerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        holder.imageLoader.setVisibility(View.GONE);
    }

    @Override
    public void onError(Exception e) {
        holder.imageLoader.setVisibility(View.GONE);
    }
}
