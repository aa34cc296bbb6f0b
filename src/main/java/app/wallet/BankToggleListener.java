/*
 * Opens the bank section by hiding the bank form layout and showing the bank temp layout;
 * BankCollapseListener switches the two back.
 */
package app.wallet;

import android.view.View;

public class BankToggleListener implements  View.OnClickListener {
    public final BankDetailFragment.BankDetailViews holder;

    public BankToggleListener(BankDetailFragment.BankDetailViews holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {


        holder.bankFormLayout.setVisibility(View.GONE);
        holder.bankTempLayout.setVisibility(View.VISIBLE);

    }
}
