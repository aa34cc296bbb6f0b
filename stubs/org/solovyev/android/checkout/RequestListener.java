/* Stand-in for the Checkout billing library (org.solovyev.android:checkout): the answer of a billing request. */
package org.solovyev.android.checkout;

public interface RequestListener<R> {
    void onSuccess(R result);

    void onError(int response, Exception e);
}
