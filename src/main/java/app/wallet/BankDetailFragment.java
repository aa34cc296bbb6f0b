/*
 * Shows a form for the user's bank and PayPal payout details and saves them to the server.
 * onCreateView builds a BankDetailViews holder, which prefills the inputs from the stored user
 * preferences, and attaches separate listener classes to it for back, section open and close, and
 * the two apply buttons. Both apply listeners call saveBankDetails with the same field values and
 * differ only in the type flag. On a successful reply the chosen method is highlighted as default
 * and the values are written back to the preferences, so the screen reopens with the same data.
 */
package app.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.api.base.Callback;
import app.listener.ItemCallback;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatEditText;
import com.golive.android.R;

import org.json.JSONObject;

public class BankDetailFragment extends Fragment {

    /**
     * Assigned in onCreateView and read again inside the save callbacks, so saveBankDetails
     * depends on the view having been created first.
     */
    public BankDetailViews views;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The holder must exist before any listener is attached, because each listener keeps it
        // and reads its views when clicked.
        views = new BankDetailFragment.BankDetailViews(inflater.inflate(R.layout.wallet_tools_bank_detail_frag, container, false));
        views.backButton.setOnClickListener(new BackClickListener(views));
        views.paypalNextArrow.setOnClickListener(new PaypalToggleListener(views));
        views.paypalTempArrow.setOnClickListener(new PaypalExpandListener(views));
        views.bankNextArrow.setOnClickListener(new BankToggleListener(views));
        views.paypalFormLayout.setOnClickListener(new BankCollapseListener(views));
        views.applyBankButton.setOnClickListener(new BankSubmitListener(views));
        views.applyPaypalButton.setOnClickListener(new PaypalSubmitListener(views));
        return views.root;
    }

    // type 1 marks the bank account as default, any other value the PayPal account.
    public final void saveBankDetails(final int type,
                                 final String bankName,
                                 final String holderName,
                                 final String bankAccountNumber,
                                 final String bankRoutingNumber,
                                 final String bankIfscCode,
                                 final String bankBranchCode,
                                 final String paypalEmail
    ) {

         // The request is built with every field whatever the type, so choosing PayPal also
         // resends the bank inputs, and choosing the bank also resends the e-mail.
         new SaveBankDetailsRequest(type,bankName,holderName,bankAccountNumber,bankRoutingNumber,bankIfscCode,bankBranchCode,paypalEmail).execute(new Callback() {
            @Override
            public void onSuccess(String output) {
                try {

                    JSONObject json = new JSONObject(output);

                    // Status counts as true only when the key exists and its string form equals
                    // "true" ignoring case, so "TRUE" passes while a missing key or "false" fails.
                    boolean status = (json.has("status") && json.getString("status").equalsIgnoreCase("true")) ;
                    // getString throws when status_message is absent; the catch below then only
                    // logs it, so no toast appears and the preferences are not updated, even if
                    // status was true.
                    String msg = json.getString("status_message");

                    if (status) {

                        AppUtils.showToast(msg);
                        if(type==1){
                            // Accent marks the chosen button and light gray the other, the same
                            // colours BankDetailViews applies when the screen opens.
                            views.applyBankButton.setBackgroundColor(AppUtils.getColorSafe(R.color.colorAccent));
                            views.applyPaypalButton.setBackgroundColor(AppUtils.getColorSafe(R.color.light_gray));
                            views.bankDefaultLabel.setText(AppUtils.getStringSafe(R.string.markedAsDefault));
                            // This stored type string is what BankDetailViews compares on the next
                            // opening to restore the highlight.
                            App.getUserPrefs().setType("bank");
                        }
                        else {
                            views.applyPaypalButton.setBackgroundColor(AppUtils.getColorSafe(R.color.colorAccent));
                            views.applyBankButton.setBackgroundColor(AppUtils.getColorSafe(R.color.light_gray));
                            views.paypalDefaultLabel.setText(AppUtils.getStringSafe(R.string.markedAsDefault));
                            App.getUserPrefs().setType("paypal");
                        }
                        // Every value is stored after either choice, so both sections keep their
                        // last submitted text in the preferences.
                        App.getUserPrefs().setPaypalEmail(paypalEmail);
                        App.getUserPrefs().setBankName(bankName);
                        App.getUserPrefs().setHolderName(holderName);
                        App.getUserPrefs().setAccountNumber(bankAccountNumber);
                        App.getUserPrefs().setRoutingNumber(bankRoutingNumber);
                        App.getUserPrefs().setIfscCode(bankIfscCode);
                        App.getUserPrefs().setBranchCode(bankBranchCode);

                    } else {

                        AppUtils.showToast(msg);
                    }

                } catch (Exception ex) {
                    // Malformed JSON is only logged; the user sees no message.
                    ex.printStackTrace();

                }


            }

            @Override
            public void onError(Exception ex) {

                // A failed request shows a generic retry toast and stores nothing.
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoadingChanged(boolean fetching) {

                // The request reports its busy state here, toggling the spinner that
                // BankDetailViews hides at start.
                views.progress.setVisibility(fetching ? View.VISIBLE : View.GONE);
            }


        });
    }


    /**
     * Looks up and holds the inflated layout's views together with the owning fragment, so the
     * standalone listener classes can reach both through one object.
     */
    public class BankDetailViews implements ItemCallback {
        public final View root;
        public final TextView paypalEmailText ;
        public final TextView bankDefaultLabel;
        public final TextView paypalDefaultLabel;
        public CompatEditText holderNameInput;
        public CompatEditText accountNumberInput;
        public CompatEditText routingNumberInput;
        public CompatEditText ifscCodeInput;
        public CompatEditText branchCodeInput;
        public CompatEditText bankNameInput;
        public final TextView paypalNextArrow;
        public final TextView paypalTempArrow;
        public final TextView bankNextArrow;
        public final View progress;
        public RelativeLayout applyBankButton;
        public RelativeLayout applyPaypalButton;
        public LinearLayout bankFormLayout;
        public LinearLayout paypalTempLayout;
        public LinearLayout bankTempLayout;
        public LinearLayout rootOneLayout;
        public LinearLayout paypalFormLayout;


        public final View backButton;

        /**
         * Package-private link back to the owner, used by the listeners to pop the back stack and
         * to call saveBankDetails.
         */
        final BankDetailFragment fragment;


        /**
         * Fills the inputs from the stored preferences, so the form opens with the last saved
         * values.
         */
        public BankDetailViews(View v) {
            root = v;
            backButton = root.findViewById(R.id.icBack);
            paypalNextArrow = root.findViewById(R.id.paypal_next_arrow_orginal);
            TextView paypalDownArrow = root.findViewById(R.id.paypal_down_arow_orginal);
            paypalEmailText = root.findViewById(R.id.etxtEmailContent);
            bankNextArrow = root.findViewById(R.id.bank_next_arow_orginal);
            TextView bankDownArrow = root.findViewById(R.id.bank_down_arrow_orginal);
            bankNameInput = root.findViewById(R.id.etxtBankNameContent);
            holderNameInput = root.findViewById(R.id.etxtHolderNameContent);
            accountNumberInput = root.findViewById(R.id.etxtBankAccountNumberContent);
            routingNumberInput = root.findViewById(R.id.etxtBankRoutingNumberContent);
            ifscCodeInput = root.findViewById(R.id.etxtBankIfscCodeContent);
            branchCodeInput = root.findViewById(R.id.etxtBankBranchCodeContent);
            applyBankButton = root.findViewById(R.id.applyBankWithDrawal);
            applyPaypalButton = root.findViewById(R.id.applyPaypalWithDrawal);
            paypalTempLayout = root.findViewById(R.id.paypal_temp_layout_one);
            bankTempLayout = root.findViewById(R.id.bank_temp_layout_two);
            bankFormLayout = root.findViewById(R.id.root_two_layout);
            // The open bank section: a tap on it (outside its inputs) collapses it again.
            paypalFormLayout = root.findViewById(R.id.bank_temp_layout_two);
            rootOneLayout = root.findViewById(R.id.root_one_layout);
            paypalTempArrow = root.findViewById(R.id.paypal_down_arow_temp);
            paypalDefaultLabel = root.findViewById(R.id.paypal_set_as_default);
            bankDefaultLabel = root.findViewById(R.id.bank_set_as_default);
            progress = root.findViewById(R.id.progress);
            paypalEmailText.setText(App.getUserPrefs().getPaypalEmail());
            bankNameInput.setText(App.getUserPrefs().getBankName());
            holderNameInput.setText(App.getUserPrefs().getHolderName());
            accountNumberInput.setText(App.getUserPrefs().getAccountNumber());
            routingNumberInput.setText(App.getUserPrefs().getRoutingNumber());
            ifscCodeInput.setText(App.getUserPrefs().getIfscCode());
            branchCodeInput.setText(App.getUserPrefs().getBranchCode());
            // The comparison ignores case; any type other than bank or paypal leaves both buttons
            // and labels as the layout defines them.
            if(App.getUserPrefs().getType().equalsIgnoreCase("bank")){
                applyBankButton.setBackgroundColor(AppUtils.getColorSafe(R.color.colorAccent));
                applyPaypalButton.setBackgroundColor(AppUtils.getColorSafe(R.color.light_gray));
                bankDefaultLabel.setText(AppUtils.getStringSafe(R.string.markedAsDefault));
            }
            else if(App.getUserPrefs().getType().equalsIgnoreCase("paypal")){
                applyPaypalButton.setBackgroundColor(AppUtils.getColorSafe(R.color.colorAccent));
                applyBankButton.setBackgroundColor(AppUtils.getColorSafe(R.color.light_gray));
                paypalDefaultLabel.setText(AppUtils.getStringSafe(R.string.markedAsDefault));
            }
            // The spinner starts hidden until a save request reports loading.
            progress.setVisibility(View.GONE);
            fragment = BankDetailFragment.this;

        }

        @Override
        public void onItem(Object item, int pos, Object... items) {
            ReceivedGiftItem rgi = (ReceivedGiftItem) item;


        }
    }




}
