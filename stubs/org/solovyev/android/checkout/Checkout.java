/* Stand-in for the Checkout billing library (org.solovyev.android:checkout): the billing session of a screen. */
package org.solovyev.android.checkout;

import java.util.ArrayList;
import java.util.List;

public class Checkout {

    /**
     * Only the one-argument onReady exists here. The library's listener also has a per-product
     * onReady that reports whether billing is supported, and this stub never calls that one.
     */
    public interface Listener {
        void onReady(BillingRequests requests);
    }

    public abstract static class EmptyListener implements Listener {
        @Override
        public void onReady(BillingRequests requests) {
        }
    }

    protected final Billing mBilling;
    final Object mTag;
    private boolean started;
    private final List<Listener> pending = new ArrayList<>();

    Checkout(Object tag, Billing billing) {
        mTag = tag;
        mBilling = billing;
    }

    public static UiCheckout forUi(IntentStarter intentStarter, Object tag, Billing billing) {
        return new UiCheckout(intentStarter, tag, billing);
    }

    public void start() {
        start(null);
    }

    public void start(Listener listener) {
        started = true;
        if (listener != null) {
            pending.add(listener);
        }
        deliver();
    }

    /** Calls the listener with the requests once this checkout is started. */
    public void whenReady(Listener listener) {
        pending.add(listener);
        if (started) {
            deliver();
        }
    }

    public void stop() {
        started = false;
        pending.clear();
    }

    boolean isStarted() {
        return started;
    }

    private void deliver() {
        mBilling.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                final List<Listener> ready = new ArrayList<>(pending);
                pending.clear();
                for (Listener l : ready) {
                    l.onReady(mBilling.requests());
                }
            }
        });
    }
}
