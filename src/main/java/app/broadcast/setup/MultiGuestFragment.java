/*
 * Lets the user pick a multi-guest room size of 4, 6 or 9 seats and start a live broadcast with
 * it. onCreateView wraps the inflated layout in a ViewHolder and attaches two listeners.
 * RoomTypeCheckedListener updates broadcastType from the checked radio, and
 * MultiGuestStartClickListener passes broadcastType to the host's startLive. The activity field is
 * set only in onActivityCreated and only when the host is a PreBroadcastActivity, so a start tap
 * before then does nothing.
 */
package app.broadcast.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;
import com.golive.android.R;

import app.listener.CallType;
import app.util.AppUtils;

public class MultiGuestFragment extends Fragment {

    public PreBroadcastActivity activity;
    /**
     * Used as it stands until a radio change fires.
     */
    public CallType broadcastType = CallType.groupVideo4Seats;
    public ViewHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holder = new ViewHolder(inflater.inflate(R.layout.pre_broadcast_multi_guest_live_frag, container, false));
        holder.roomTypeGroup.setOnCheckedChangeListener(new RoomTypeCheckedListener(holder));
        holder.startLiveButton.setOnClickListener(new MultiGuestStartClickListener(holder));
        return holder.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof PreBroadcastActivity) {
            activity = (PreBroadcastActivity) getActivity();
        }
    }

    public class ViewHolder {

        // Enclosing fragment, reached by the listeners
        public final MultiGuestFragment outer = MultiGuestFragment.this;
        public final View rootView, startLiveButton;
        public final RadioGroup roomTypeGroup;
        public final RadioButton seats4Radio, seats6Radio, seats9Radio;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            startLiveButton = rootView.findViewById(R.id.layoutStartLive);
            roomTypeGroup = (RadioGroup) rootView.findViewById(R.id.rdoGroupRoomType);
            seats4Radio = (RadioButton) rootView.findViewById(R.id.rdo4Seats);
            seats6Radio = (RadioButton) rootView.findViewById(R.id.rdo6Seats);
            seats9Radio = (RadioButton) rootView.findViewById(R.id.rdo9Seats);

            // Each radio carries its CallType as a tag, the same mapping RoomTypeCheckedListener
            // applies by id.
            seats4Radio.setTag(CallType.groupVideo4Seats);
            seats6Radio.setTag(CallType.groupVideo6Seats);
            seats9Radio.setTag(CallType.groupVideo9Seats);
            // Each label is the seat count, a space and the localized seats word; for example, "4
            // " followed by that string.
            seats4Radio.setText(new StringBuilder("4 ").append(AppUtils.getStringSafe(R.string.str_seats)).toString());
            seats6Radio.setText(new StringBuilder("6 ").append(AppUtils.getStringSafe(R.string.str_seats)).toString());
            seats9Radio.setText(new StringBuilder("9 ").append(AppUtils.getStringSafe(R.string.str_seats)).toString());
        }
    }
}
