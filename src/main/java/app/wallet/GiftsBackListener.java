/*
 * Handles a tap on the received-gifts back view by popping the host activity's support fragment
 * back stack, reaching the activity through the holder's fragment.
 */
package app.wallet;

import android.view.View;

public class GiftsBackListener implements View.OnClickListener {

    private final ReceivedGiftsFragment.ReceivedGiftsHolder holder;

    GiftsBackListener(ReceivedGiftsFragment.ReceivedGiftsHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.fragment
                .getActivity()
                .getSupportFragmentManager()
                .popBackStack();
    }
}
