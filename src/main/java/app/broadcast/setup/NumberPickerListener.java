/*
 * Keeps the broadcast pager in step with a number picker: each value change moves viewPager to the
 * page whose index equals the new value.
 */
package app.broadcast.setup;

import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;
import com.shawnlin.numberpicker.NumberPicker;

public class NumberPickerListener implements NumberPicker.OnValueChangeListener {

    public final PreBroadcastActivity.BroadcastViews activity;

    public NumberPickerListener(PreBroadcastActivity.BroadcastViews activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        activity.viewPager.setCurrentItem(newVal);
    }
}
