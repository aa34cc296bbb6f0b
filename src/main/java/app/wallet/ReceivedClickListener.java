/*
 * Opens the received coins screen from the wallet: each click gets a CategoryFragment from
 * newInstance and swaps it into the main menu container through the activity of the holder's
 * fragment.
 */
package app.wallet;

import android.view.View;

import com.fenleto.liveplus.activity.HomeActivity;
import com.golive.android.R;

public class ReceivedClickListener implements View.OnClickListener {


    public final WalletFragment.WalletHolder holder;

    public ReceivedClickListener(WalletFragment.WalletHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        CategoryFragment fragment = CategoryFragment.newInstance();
        HomeActivity.replaceFragment(holder.fragment.getActivity().getSupportFragmentManager(), fragment, R.id.mainMenuContainer);

    }
}
