/* Stand-in for the Checkout billing library (org.solovyev.android:checkout): starts the store's purchase screen. */
package org.solovyev.android.checkout;

import android.content.Intent;
import android.content.IntentSender;

public interface IntentStarter {
    void startForResult(IntentSender intentSender, int requestCode, Intent intent) throws IntentSender.SendIntentException;
}
