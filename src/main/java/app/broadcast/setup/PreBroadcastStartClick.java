/*
 * Calls toggleCamera on the pre-broadcast activity, reached through the views holder, when the
 * view is clicked; the listener itself does nothing else.
 */
package app.broadcast.setup;

import android.view.View;

import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;

public final class PreBroadcastStartClick implements View.OnClickListener {

    public final PreBroadcastActivity.BroadcastViews outer;

    public PreBroadcastStartClick(PreBroadcastActivity.BroadcastViews outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.outer.toggleCamera();
    }
}
