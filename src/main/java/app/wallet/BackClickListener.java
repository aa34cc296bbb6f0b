/*
 * Handles the bank-details screen's back button by popping the top entry off the hosting
 * activity's fragment back stack.
 */
package app.wallet;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
    public final BankDetailFragment.BankDetailViews holder;

    public BackClickListener(BankDetailFragment.BankDetailViews holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        holder.fragment.getActivity().getSupportFragmentManager().popBackStack();


    }
}
