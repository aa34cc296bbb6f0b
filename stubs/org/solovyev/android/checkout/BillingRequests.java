/* Stand-in for the Checkout billing library (org.solovyev.android:checkout): requests to the store once connected. */
package org.solovyev.android.checkout;

public interface BillingRequests {
    /** Uses up a bought in-app product, so it can be bought again. */
    int consume(String token, RequestListener<Object> listener);
}
