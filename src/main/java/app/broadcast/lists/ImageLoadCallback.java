/*
 * Picasso callback for a guest row's avatar. It hides the row's loader view once the load ends, on
 * success and on error alike.
 */
package app.broadcast.lists;

import android.view.View;

import com.squareup.picasso.Callback;

public class ImageLoadCallback implements Callback {

    public final GuestRequestAdapter.GuestViewHolder holder;

    public ImageLoadCallback(GuestRequestAdapter.GuestViewHolder holder) {
        this.holder = holder;
    }

    public void onSuccess() {
        this.holder.loaderView.setVisibility(View.GONE);
    }

    public void onError(Exception ex) {
        this.holder.loaderView.setVisibility(View.GONE);
    }
}
