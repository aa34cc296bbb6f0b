/*
 * Finishes the pre-broadcast activity, reached through the views holder's outer reference, when
 * the view is clicked, closing the setup screen.
 */
package app.broadcast.setup;

import android.view.View;

import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;

public final class PreBroadcastCloseClick implements View.OnClickListener {

    public final PreBroadcastActivity.BroadcastViews outer;

    public PreBroadcastCloseClick(PreBroadcastActivity.BroadcastViews outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        outer.outer.finish();
    }
}
