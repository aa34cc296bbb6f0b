/* Stand-in for the Checkout billing library (org.solovyev.android:checkout): the billing session of a screen that buys. */
package org.solovyev.android.checkout;

import android.content.Intent;

public class UiCheckout extends Checkout {
    private final IntentStarter intentStarter;

    UiCheckout(IntentStarter intentStarter, Object tag, Billing billing) {
        super(tag, billing);
        this.intentStarter = intentStarter;
    }

    /** Asks the store for the product; the answer comes to the listener on the main thread. */
    public void startPurchaseFlow(String product, String sku, String payload, RequestListener<Purchase> listener) {
        if (!isStarted()) {
            throw new IllegalStateException("Checkout is not started");
        }
        mBilling.purchase(product, sku, listener);
    }

    /** The stand-in store never opens a purchase screen, so no result belongs to it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
