/* Stand-in for the Checkout billing library (org.solovyev.android:checkout): a listener that ignores the answer. */
package org.solovyev.android.checkout;

public class EmptyRequestListener<R> implements RequestListener<R> {
    @Override
    public void onSuccess(R result) {
    }

    @Override
    public void onError(int response, Exception e) {
    }
}
