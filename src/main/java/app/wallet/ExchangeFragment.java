/*
 * Shows the coin-exchange screen: the received coin balance, the worth of one coin in usd and an
 * input for the number of coins to withdraw. onCreateView builds an ExchangeViews holder, fills
 * the title and rate text, and hands the holder to the back and submit listeners, with
 * ExchangeSubmitListener doing the checks and the request.
 */
package app.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.listener.ItemCallback;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatEditText;
import com.golive.android.R;

public class ExchangeFragment extends Fragment {

    public ExchangeViews views;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        views = new ExchangeFragment.ExchangeViews(inflater.inflate(R.layout.wallet_tools_exchange_frag, container, false));
        views.titleText.setText(R.string.str_tot_received_coins);
        // With a stored coin value of 0.05 this reads "1 <coin label> = 0.05 usd"; the rate is
        // read only once, when the view is created.
        views.coinValueText.setText(new StringBuilder("1 ").append(AppUtils.getStringSafe(R.string.str_coin)).append(" = ").append(App.getUserPrefs().getCoinValue()).append(" usd").toString());
        views.backButton.setOnClickListener(new ExchangeBackClickListener(views));
        views.submitButton.setOnClickListener(new ExchangeSubmitListener(views));
        return views.root;
    }

    @Override
    public void onPause() {

        // Hides the soft keyboard raised by the coins input so it does not stay open after the
        // fragment pauses.
        AppUtils.hideKeyboard(views.root);
        super.onPause();
    }

    /**
     * Holds the screen's views and the owning fragment so the listener classes can reach both.
     */
    public class ExchangeViews implements ItemCallback{
        public final View root;
        public final TextView availableCoinsText;
        public final TextView titleText;
        public final CompatEditText coinsInput;
        public final TextView submitButton;
        public final TextView coinValueText;
        public final View progress;
        final ExchangeFragment fragment;
        public final View backButton;


        public ExchangeViews(View v) {

            root = v;
            backButton = root.findViewById(R.id.icBack);
            titleText = root.findViewById(R.id.txtTitleCoins);
            availableCoinsText = root.findViewById(R.id.txtAvailCoins);
            submitButton = root.findViewById(R.id.exchangeCoinSubmit);
            coinsInput = root.findViewById(R.id.etxtExchangeCoin);
            coinValueText= root.findViewById(R.id.txtCoinValue);
            progress = root.findViewById(R.id.progress);
            // The balance is written as plain digits because ExchangeSubmitListener parses this
            // text back to an int when checking the entered amount.
            availableCoinsText.setText(String.valueOf(App.getUserPrefs().getReceivedCoins()));
            fragment = ExchangeFragment.this;

        }

        @Override
        public void onItem(Object item, int pos, Object... items) {

            ReceivedGiftItem rgi = (ReceivedGiftItem) item;

        }
    }
}
