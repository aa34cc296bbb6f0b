/*
 * Avatar click handler for a guest row. It hands the row's viewer and bind-time position to the
 * adapter's itemClickListener, read at click time, and does nothing while that listener is null.
 */
package app.broadcast.lists;

import android.view.View;

import app.room.Viewer;

public class GuestItemClickListener implements View.OnClickListener {
    public final GuestRequestAdapter.GuestViewHolder holder;
    public final Viewer item;
    public final int position;

    public GuestItemClickListener(GuestRequestAdapter.GuestViewHolder holder, Viewer item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    public void onClick(View v) {
        if (holder.adapter.itemClickListener != null) {
            holder.adapter.itemClickListener.onValue(item, position);
        }
    }
}
