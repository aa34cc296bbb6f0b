package app.dialog;

import android.view.View;

import c.l.a.e_2;

/**
 * Hides the row's spinner on both success and failure. The adapter argument is not kept.
 */
public class ImageLoadCallback implements e_2 {
    public final LiveViewersDialog.ViewersAdapter.ViewerHolder holder;

    public ImageLoadCallback(LiveViewersDialog.ViewersAdapter mAdapter, LiveViewersDialog.ViewersAdapter.ViewerHolder holder) {
        this.holder = holder;
    }

    @Override
    public void a() {
        holder.imageLoader.setVisibility(View.GONE);
    }

    @Override
    public void a(Exception e) {
        holder.imageLoader.setVisibility(View.GONE);
    }
}
