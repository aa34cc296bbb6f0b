/*
 * On tap, starts a live broadcast through the host activity with the room type the fragment
 * currently holds. Nothing happens if the fragment has no activity set yet.
 */
package app.broadcast.setup;

import android.view.View;

public class MultiGuestStartClickListener implements  View.OnClickListener {

    public final MultiGuestFragment.ViewHolder holder;

    public MultiGuestStartClickListener(MultiGuestFragment.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.outer.activity != null) {
            Object[] args = {v};
            holder.outer.activity.startLive(holder.outer.broadcastType);
        }
    }

}
