/*
 * Handles the PayPal apply button by passing type 2 and every form value, bank inputs included, to
 * saveBankDetails on the owning fragment, which marks PayPal as default on success.
 */
package app.wallet;

import android.view.View;

public class PaypalSubmitListener implements  View.OnClickListener {
    public final BankDetailFragment.BankDetailViews holder;

    public PaypalSubmitListener(BankDetailFragment.BankDetailViews holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        holder.fragment.saveBankDetails(2
                , holder.bankNameInput.getText().toString()
                , holder.holderNameInput.getText().toString()
                , holder.accountNumberInput.getText().toString()
                , holder.routingNumberInput.getText().toString()
                , holder.ifscCodeInput.getText().toString()
                , holder.branchCodeInput.getText().toString()
                , holder.paypalEmailText.getText().toString()

        );

    }
}
