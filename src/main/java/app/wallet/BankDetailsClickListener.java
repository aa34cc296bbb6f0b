/*
 * Opens the bank details screen from the wallet: each click builds a new BankDetailFragment and
 * swaps it into the main menu container, using the fragment manager of the activity that hosts the
 * holder's fragment.
 */
package app.wallet;

import android.view.View;

import com.fenleto.liveplus.activity.HomeActivity;
import com.golive.android.R;

public class BankDetailsClickListener implements View.OnClickListener {


    public final WalletFragment.WalletHolder holder;

    public BankDetailsClickListener(WalletFragment.WalletHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        BankDetailFragment fragment = new BankDetailFragment();
        HomeActivity.replaceFragment(holder.fragment.getActivity().getSupportFragmentManager(), fragment, R.id.mainMenuContainer);
    }
}
