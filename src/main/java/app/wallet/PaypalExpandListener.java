package app.wallet;

import android.view.View;

/**
 * Same effect as PaypalToggleListener: hides the first layout and shows the PayPal temp layout.
 */
public class PaypalExpandListener implements  View.OnClickListener {
    public final BankDetailFragment.BankDetailViews holder;

    public PaypalExpandListener(BankDetailFragment.BankDetailViews holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        holder.rootOneLayout.setVisibility(View.GONE);
        holder.paypalTempLayout.setVisibility(View.VISIBLE);



    }
}
