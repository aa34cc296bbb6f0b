package app.wallet;

import android.view.View;

/**
 * Hides the first layout and shows the PayPal temp layout. PaypalExpandListener reverses this.
 */
public class PaypalToggleListener implements  View.OnClickListener {
    public final BankDetailFragment.BankDetailViews holder;

    public PaypalToggleListener(BankDetailFragment.BankDetailViews holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

         holder.rootOneLayout.setVisibility(View.GONE);
         holder.paypalTempLayout.setVisibility(View.VISIBLE);


    }
}
