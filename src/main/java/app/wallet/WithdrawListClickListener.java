/*
 * Opens the withdrawal request list from the wallet: each click gets a fresh WithdrawListFragment
 * from newInstance and replaces the main menu container's content with it.
 */
package app.wallet;

import android.view.View;

import com.fenleto.liveplus.activity.HomeActivity;
import com.golive.android.R;

public class WithdrawListClickListener implements View.OnClickListener {


    public final WalletFragment.WalletHolder holder;

    public WithdrawListClickListener(WalletFragment.WalletHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        WithdrawListFragment fragment = WithdrawListFragment.newInstance();
        HomeActivity.replaceFragment(holder.fragment.getActivity().getSupportFragmentManager(), fragment, R.id.mainMenuContainer);
    }
}
