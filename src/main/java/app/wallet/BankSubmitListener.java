/*
 * Handles the bank apply button by passing type 1 and the current text of every bank input, plus
 * the PayPal e-mail, to saveBankDetails on the owning fragment, which marks the bank account as
 * default on success.
 */
package app.wallet;

import android.view.View;

public class BankSubmitListener implements  View.OnClickListener {
    public final BankDetailFragment.BankDetailViews holder;

    public BankSubmitListener(BankDetailFragment.BankDetailViews holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        holder.fragment.saveBankDetails(1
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
