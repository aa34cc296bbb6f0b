/*
 * Shows the presenter screen's top controls while the button is checked. When unchecked it hides
 * them with GONE, so they also give up their layout space.
 */
package app.broadcast.setup;

import android.view.View;
import android.widget.CompoundButton;

import com.fenleto.liveplus.activity.dramedex.DramedexPresenterActivity;

public final class PresenterVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    public final DramedexPresenterActivity.PresenterViews holder;

    public PresenterVisibilityListener(DramedexPresenterActivity.PresenterViews holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        holder.topControls.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
    }
}
