/*
 * Offers a single start button for a one-person video broadcast. onCreateView wraps the inflated
 * layout in a ViewHolder and attaches StartLiveClickListener, which calls startLive on the host
 * activity with broadcastType. That activity is set in onActivityCreated only when the host is a
 * PreBroadcastActivity. Taps before then, or under another host, do nothing.
 */
package app.broadcast.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;
import com.golive.android.R;

import app.listener.CallType;

public class SingleVideoFragment extends Fragment {

    public PreBroadcastActivity activity;
    /**
     * This value is never changed here, so every start from this fragment uses singleVideo.
     */
    public CallType broadcastType = CallType.singleVideo;
    public ViewHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holder = new ViewHolder(inflater.inflate(R.layout.pre_broadcast_live_frag, container, false));
        holder.startLiveButton.setOnClickListener(new StartLiveClickListener(holder));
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

        // Enclosing fragment, reached by the click listener
        public final SingleVideoFragment outer = SingleVideoFragment.this;
        public final View rootView, startLiveButton;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            startLiveButton = rootView.findViewById(R.id.layoutStartLive);

        }
    }
}
