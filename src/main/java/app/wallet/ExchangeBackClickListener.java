/*
 * Handles the exchange screen's back button by popping the top entry off the hosting activity's
 * fragment back stack.
 */
package app.wallet;

import android.view.View;

public class ExchangeBackClickListener implements View.OnClickListener {
    public final ExchangeFragment.ExchangeViews holder;

    public ExchangeBackClickListener(ExchangeFragment.ExchangeViews holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {


           holder.fragment.getActivity().getSupportFragmentManager().popBackStack();

    }
}
