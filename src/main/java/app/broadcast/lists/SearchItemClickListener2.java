/*
 * Reports a tapped search row to the adapter's ValueCallback with the session at the stored
 * position; the callback is read when the tap happens, and if it is null the tap does nothing.
 */
package app.broadcast.lists;

import android.view.View;

public class SearchItemClickListener2 implements View.OnClickListener {
    public final BroadcastSearchAdapter owner;
    public final int position;

    public SearchItemClickListener2(BroadcastSearchAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onValue(owner.items.get(position), position);
        }
    }
}
