/* Stand-in for the Checkout billing library (org.solovyev.android:checkout): a purchase the store confirmed. */
package org.solovyev.android.checkout;

public final class Purchase {
    public final String sku;
    public final String orderId;
    public final String token;

    Purchase(String sku, String orderId, String token) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", orderId=" + orderId + "}";
    }
}
