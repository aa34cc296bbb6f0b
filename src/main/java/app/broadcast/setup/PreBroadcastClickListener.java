/*
 * Click listener that ignores its constructor argument and takes no action when the view is
 * clicked.
 */
package app.broadcast.setup;

import android.view.View;

import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;

public class PreBroadcastClickListener implements  View.OnClickListener {

    public PreBroadcastClickListener(PreBroadcastActivity.BroadcastViews activity) {
    }

    @Override
    public void onClick(View v) {

    }

}
