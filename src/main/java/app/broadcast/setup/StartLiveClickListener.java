/*
 * On tap, asks the host activity to start a live broadcast of the fragment's type. If the fragment
 * has no PreBroadcastActivity set, the tap is ignored.
 */
package app.broadcast.setup;

import android.view.View;

public class StartLiveClickListener implements  View.OnClickListener  {

    public final SingleVideoFragment.ViewHolder holder;

    public StartLiveClickListener(SingleVideoFragment.ViewHolder holder) {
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
