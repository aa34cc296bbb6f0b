/* Stand-in for the Checkout billing library (org.solovyev.android:checkout): the store's answer codes. */
package org.solovyev.android.checkout;

public final class ResponseCodes {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;

    private ResponseCodes() {
    }
}
