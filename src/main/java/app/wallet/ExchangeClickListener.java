/*
 * Opens the exchange screen from the wallet: each click creates a new ExchangeFragment and places
 * it in the main menu container, using the activity of the holder's owning fragment.
 */
package app.wallet;

import android.view.View;

import com.fenleto.liveplus.activity.HomeActivity;
import com.golive.android.R;

public class ExchangeClickListener implements View.OnClickListener {


    public final WalletFragment.WalletHolder holder;

    public ExchangeClickListener(WalletFragment.WalletHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        ExchangeFragment fragment = new ExchangeFragment();
        HomeActivity.replaceFragment(holder.fragment.getActivity().getSupportFragmentManager(), fragment, R.id.mainMenuContainer);
    }
}
