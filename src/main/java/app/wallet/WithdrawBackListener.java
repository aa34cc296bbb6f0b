/*
 * Handles the back button on the withdrawal list by popping the activity's fragment back stack
 * through the holder's owning fragment.
 */
package app.wallet;

import android.view.View;

public class WithdrawBackListener implements View.OnClickListener {
    public final WithdrawListFragment.WithdrawListHolder holder;

    public WithdrawBackListener(WithdrawListFragment.WithdrawListHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.fragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}
