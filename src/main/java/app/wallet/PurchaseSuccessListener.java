package app.wallet;

import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;

/**
 * Runs after a purchase succeeds, then hands the package and purchase to submitPayment.
 */
class PurchaseSuccessListener extends Checkout.EmptyListener {
    private final WalletCoinsFragment fragment;
    private final CoinPackage coinPackage;
    private final Purchase purchase;

    PurchaseSuccessListener(WalletCoinsFragment fragment, CoinPackage coinPackage, Purchase purchase) {
        this.fragment = fragment;
        this.coinPackage = coinPackage;
        this.purchase = purchase;
    }

    @Override
    public void onReady(BillingRequests billingResult) {
        try {
            // Runs the billing request for the purchase token, then saves the transaction on the server
            final String purchaseToken = purchase.token;
            RequestListener<Object> listener = new EmptyRequestListener<>();
            billingResult.consume(purchaseToken, listener);

            // purchase.orderId goes to the server, while purchase.token went to the request above. An
            // exception above skips this call.
            fragment.submitPayment(coinPackage, purchase.orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
