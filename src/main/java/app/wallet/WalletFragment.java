/*
 * Builds the wallet home screen. onCreateView inflates the layout and creates a WalletHolder that
 * registers itself with the session. It then shows the cached received-coin count, wires the four
 * navigation rows to their listeners and starts loadBalance, which fetches coin and payout details
 * and writes them into the session. onDestroyView drops the registration only while it still
 * points at this fragment's holder. The listeners reach the fragment, and through it the activity,
 * via the holder's fragment field.
 */
package app.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.base.Callback;
import app.gift.GiftEventCallback;
import app.gift.request.ReceivedCoinDetailsRequest;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.golive.android.R;

import org.json.JSONObject;

public class WalletFragment extends Fragment {
    public WalletHolder holder;

    /**
     * Runs loadBalance on the given fragment; onCreateView calls it as its last step before
     * returning the root view.
     */
    public static void refresh(WalletFragment fragment) {
        fragment.loadBalance();
    }

    /**
     * Fetches coin counts and payout details and stores them in UserPrefs, which shows the
     * received coins in the registered coinsView.
     */
    public final void loadBalance() {
        new ReceivedCoinDetailsRequest().execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    // Success needs a status key whose value equals true, ignoring case. Any other
                    // reply is dropped silently; only onError shows a toast.
                    boolean success = data.has("status") && data.getString("status").equalsIgnoreCase("true");

                    if (success) {
                        data = data.getJSONObject("details");

                        // coin_count, gift_count and wallet_coin_count must all be present, or
                        // getString throws and the catch skips every session update below.
                        String
                                total_coins = data.getString("coin_count"),
                                total_gift = data.getString("gift_count"),
                                available_coins = data.getString("wallet_coin_count");

                        // coin_value is optional and defaults to the string 0.5 when absent.
                        String
                                coinValue = data.has("coin_value")? data.getString("coin_value") : "0.5";

                        // coin_count must parse as an int, so "120" stores 120. A non-numeric
                        // value throws before the coin value or payment details are saved.
                        App.getSession().setReceivedCoins(Integer.parseInt(total_coins));
                        App.getSession().setCoinValue(coinValue);

                        // Payment fields are read after the coin values are stored. A missing
                        // payment_details object or field therefore leaves the new coin count
                        // saved and the earlier payout details in place.
                        data = data.getJSONObject("payment_details");

                        String
                                bankType = data.getString("type"),
                                paypalEmail = data.getString("paypal_email"),
                                bankName = data.getString("bank_name"),
                                holderName = data.getString("holder_name"),
                                accountNo = data.getString("account_number"),
                                routingNumber = data.getString("routing_number"),
                                ifscCode = data.getString("ifsc_code"),
                                branchCode = data.getString("branch_code");

                        App.getSession().setType(bankType);
                        App.getSession().setPaypalEmail(paypalEmail);
                        App.getSession().setBankName(bankName);
                        App.getSession().setHolderName(holderName);
                        App.getSession().setAccountNumber(accountNo);
                        App.getSession().setRoutingNumber(routingNumber);
                        App.getSession().setIfscCode(ifscCode);
                        App.getSession().setBranchCode(branchCode);
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }

            @Override
            public void onError(Exception err) {
                // A failed request only shows a retry toast, and the cached count stays on screen.
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoadingChanged(boolean loading) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             final ViewGroup viewGroup,
                             final Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.wallet_tools_root_fragment, viewGroup, false);
        holder = new WalletHolder(view);
        holder.titleView.setText(R.string.str_tot_received_coins);
        // Shows the cached count at once. The refresh below stores the new count, and UserPrefs
        // writes it into this view (coinsView).
        holder.setAvailCoins(App.getSession().getReceivedCoins());

        // Each listener gets the holder rather than the fragment and uses its fragment field to
        // reach the activity's fragment manager.
        holder.exchangeLayout.setOnClickListener(new ExchangeClickListener(holder));
        holder.receivedLayout.setOnClickListener(new ReceivedClickListener(holder));
        holder.withdrawalLayout.setOnClickListener(new WithdrawListClickListener(holder));
        holder.bankLayout.setOnClickListener(new BankDetailsClickListener(holder));
        refresh(this);
        return holder.root;
    }

    @Override
    public void onDestroyView() {
        // The check keeps a wallet view created after this one from being unhooked when this view
        // is destroyed.
        if (holder != null && App.getSession().coinsView == holder) {
            App.getSession().coinsView = null;
        }
        super.onDestroyView();
    }

    public class WalletHolder implements GiftEventCallback {

        // Owning fragment, reached from the click listeners.
        final WalletFragment fragment = WalletFragment.this;

        public final View root,
                exchangeLayout,
                receivedLayout,
                withdrawalLayout,
                bankLayout;

        public final
        TextView titleView, availCoinsView;


        public WalletHolder(View rootView) {
            root = rootView;
            // Registers this holder as the view that shows the received coins. The most recently
            // created holder replaces any earlier one.
            App.getSession().coinsView = this;

            titleView = (TextView) rootView.findViewById(R.id.txtTitleCoins);
            availCoinsView = (TextView) rootView.findViewById(R.id.txtAvailCoins);
            exchangeLayout = rootView.findViewById(R.id.layoutExchange);
            receivedLayout = rootView.findViewById(R.id.layoutReceived);
            withdrawalLayout = rootView.findViewById(R.id.layoutWithdrawalRequest);
            bankLayout = rootView.findViewById(R.id.layoutBankDetails);
        }

        /**
         * Writes the count as plain decimal digits, for example 250 shows as 250.
         */
        public void setAvailCoins(final int coins, final Object... extras) {
            availCoinsView.setText(String.valueOf(coins));
        }
    }

}
