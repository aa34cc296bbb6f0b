/*
 * Forwards a tap on a guest avatar to the adapter's ValueCallback with the viewer and position
 * captured at bind time; if no callback is set, the tap does nothing.
 */
package app.broadcast.lists;

import android.view.View;

import app.room.Viewer;

public class GuestClickListener implements View.OnClickListener {

    public final GuestAdapter.GuestViewHolder holder;
    public final Viewer item;
    public final int position;

    public GuestClickListener(GuestAdapter.GuestViewHolder holder, Viewer item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onValue(item, position);
        }
    }
}
