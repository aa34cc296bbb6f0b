/*
 * Click handler that GuestRequestAdapter puts on a row's delete button. It passes the row's
 * viewer, its bind-time position and the adapter to the action listener's onDelete when one is
 * set, then dismisses the host dialog if there is one.
 */
package app.broadcast.lists;

import android.view.View;

import app.room.Viewer;

public class GuestAcceptClickListener implements View.OnClickListener {
    public final GuestRequestAdapter.GuestViewHolder holder;
    public final Viewer item;
    public final int position;

    public GuestAcceptClickListener(GuestRequestAdapter.GuestViewHolder holder, Viewer item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    public void onClick(View v) {
        GuestRequestAdapter adapter = this.holder.adapter;
        GuestRequestAdapter.GuestActionListener listener = adapter.actionListener;

        if (listener != null) {
            listener.onDelete(this.item, this.position, this.holder.adapter);
        }

        if (this.holder.adapter.host != null) {
            this.holder.adapter.host.dismiss();
        }

    }
}
