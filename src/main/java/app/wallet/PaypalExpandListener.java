package app.wallet;

import android.view.View;

/**
 * Reverses PaypalToggleListener: hides the PayPal temp layout and shows the first layout again.
 */
public class PaypalExpandListener implements  View.OnClickListener {
    public final BankDetailFragment.BankDetailViews holder;

    public PaypalExpandListener(BankDetailFragment.BankDetailViews holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        holder.rootOneLayout.setVisibility(View.VISIBLE);
        holder.paypalTempLayout.setVisibility(View.GONE);



    }
}
