/*
 * Checks a coin withdrawal and sends it. The entered amount is compared with the balance shown on
 * screen. If no payout details are stored, the user is sent to BankDetailFragment instead;
 * otherwise a WithdrawRequest is executed and its JSON reply produces a toast, clearing the input
 * on success.
 */
package app.wallet;

import android.text.TextUtils;
import android.view.View;

import app.api.base.Callback;
import app.util.AppUtils;
import app.util.UserPrefs;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.golive.android.R;

import org.json.JSONObject;

public class ExchangeSubmitListener implements  View.OnClickListener {
    public final ExchangeFragment.ExchangeViews holder;

    public ExchangeSubmitListener(ExchangeFragment.ExchangeViews holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {


        String entryAmount = holder.coinsInput.getText().toString();
        // Allows up to five coins over the balance: 100 available accepts 105 but not 106.
        // Non-digit text or a value beyond int range is rejected.
        boolean enableRequest;
        try {
            // An empty entry short-circuits before either parse, so it fails without throwing.
            enableRequest = !TextUtils.isEmpty(entryAmount) && Integer.parseInt(holder.availableCoinsText.getText().toString()) >= Integer.parseInt(entryAmount) - 5 ;
        } catch (NumberFormatException e) {
            enableRequest = false;
        }

        if (enableRequest) {

            // A bank account number or a PayPal e-mail is needed before a withdrawal.
            boolean bankAccountAdded=(!TextUtils.isEmpty(App.getUserPrefs().getAccountNumber())) ||
                    (! TextUtils.isEmpty(UserPrefs.prefs.getString("paypal_email","")));
            if(!bankAccountAdded){

                // Opens the bank details form in the main container so payout details can be
                // added; no withdrawal is sent on this path.
                HomeActivity.replaceFragment(holder.fragment.getFragmentManager(), new BankDetailFragment(),R.id.mainMenuContainer);
                AppUtils.showToastRes(R.string.msg_fill_bank_info);

                AppUtils.hideKeyboard(holder.coinsInput);
            }else{

                  // Sends the input text as typed rather than the parsed number, so an entry such
                  // as "050" reaches the request unchanged.
                  new WithdrawRequest(holder.coinsInput.getText().toString()).execute(new Callback() {
                    @Override
                    public void onSuccess(String output) {

                        // A null or empty reply is ignored and shows no toast.
                        if (output != null && !output.equals("")) {

                            try {

                                JSONObject json = new JSONObject(output);
                                // Here status must be a JSON boolean or a string that getBoolean
                                // accepts; a missing key counts as failure, and a missing message
                                // gives an empty toast.
                                boolean status = json.has("status") ? json.getBoolean("status") : false;
                                final String msg = json.has("status_message") ? json.getString("status_message") : "";

                                if (status) {

                                    AppUtils.showToast(msg);

                                    // Only a successful reply clears the input; on failure the
                                    // entered amount stays in the field.
                                    holder.fragment.views.coinsInput.setText("");
                                } else {

                                    AppUtils.showToast(msg);

                                }

                            } catch (Exception ex) {
                                // Malformed JSON is only logged.
                                ex.printStackTrace();

                            }

                        }
                    }

                    @Override
                    public void onError(Exception ex) {

                        AppUtils.showToastRes(R.string.str_toast_please_try_again);
                    }

                    @Override
                    public void onLoadingChanged(boolean fetching) {

                        if(fetching) {
                            holder.fragment.views.progress.setVisibility(View.VISIBLE);
                        } else {
                            holder.progress.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } else {

            // Empty, non-numeric, out-of-range or over-balance entries all end here.
            AppUtils.showToastRes(R.string.withdrawal_error_message);

        }

    }
}
