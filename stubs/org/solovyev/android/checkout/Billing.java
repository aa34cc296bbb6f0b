/*
 * Stand-in for the Checkout billing library (org.solovyev.android:checkout): the connection to the
 * store. No store exists here, so every purchase answers unpaid (the user did not pay) unless a
 * test has called payNextPurchase first; only then does the next purchase go through.
 */
package org.solovyev.android.checkout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Queue;

public final class Billing {

    public interface Configuration {
        /** The store's licence key of the app; the stand-in does not check signatures. */
        String getPublicKey();
    }

    public abstract static class DefaultConfiguration implements Configuration {
    }

    private static final Queue<String> paidOrders = new ArrayDeque<>();
    private static int nextToken = 1;

    private final Context context;
    private final Configuration configuration;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final BillingRequests requests = new BillingRequests() {
        @Override
        public int consume(final String token, final RequestListener<Object> listener) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(null);
                }
            });
            return 0;
        }
    };

    public Billing(Context context, Configuration configuration) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.configuration = configuration;
    }

    /**
     * For tests only: the next purchase is paid and the store answers it with this order id.
     * Without this call no purchase ever goes through.
     */
    public static synchronized void payNextPurchase(String orderId) {
        paidOrders.add(orderId);
    }

    private static synchronized String takePaidOrder() {
        return paidOrders.poll();
    }

    public Context getContext() {
        return context;
    }

    BillingRequests requests() {
        return requests;
    }

    void post(Runnable runnable) {
        mainThread.post(runnable);
    }

    /** The store's answer to a purchase, delivered on the main thread like the real one. */
    void purchase(final String product, final String sku, final RequestListener<Purchase> listener) {
        final String orderId = takePaidOrder();
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (orderId == null) {
                    listener.onError(ResponseCodes.USER_CANCELED,
                            new Exception("Not paid: " + product + "/" + sku + " (billing stand-in)"));
                } else {
                    listener.onSuccess(new Purchase(sku, orderId, "token-" + (nextToken++) + "-" + orderId));
                }
            }
        });
    }
}
