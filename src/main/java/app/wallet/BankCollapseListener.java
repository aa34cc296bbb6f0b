package app.wallet;

import android.view.View;

/**
 * Reverses BankToggleListener. It is attached to paypalFormLayout, the open bank section
 * (bank_temp_layout_two).
 */
public class BankCollapseListener implements  View.OnClickListener {
    public final BankDetailFragment.BankDetailViews holder;

    public BankCollapseListener(BankDetailFragment.BankDetailViews holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {


        holder.bankTempLayout.setVisibility(View.GONE);
        holder.bankFormLayout.setVisibility(View.VISIBLE);

    }
}
