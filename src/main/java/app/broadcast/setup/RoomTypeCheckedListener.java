/*
 * Maps the checked radio id in the multi-guest room group to a CallType and stores it in the
 * fragment's broadcastType, which the start button later sends.
 */
package app.broadcast.setup;

import android.widget.RadioGroup;

import com.golive.android.R;

import app.listener.CallType;

public class RoomTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {

    public final MultiGuestFragment.ViewHolder holder;

    public RoomTypeCheckedListener(MultiGuestFragment.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int i) {
        switch (i) {
            case R.id.rdo4Seats:
                holder.outer.broadcastType = CallType.groupVideo4Seats;
                break;
            case R.id.rdo6Seats:
                holder.outer.broadcastType = CallType.groupVideo6Seats;
                break;
            case R.id.rdo9Seats:
                holder.outer.broadcastType = CallType.groupVideo9Seats;
                break;
            // Any other id, including -1 when the group is cleared, keeps the previous type.
            default:
                break;
        }
    }

}
