package app.rtc.client.config;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

/**
 * The signalling clients' executor: one background looper thread on which socket events, sends
 * and the listeners' callbacks run in order. Tasks handed over before initialize() are dropped.
 */
public class ClientConfig {
    private HandlerThread thread;
    private Handler handler;

    public ClientConfig() {
    }

    /**
     * Starts the looper thread; a second call while it runs does nothing.
     */
    public synchronized void initialize() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("ClientConfig");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Ends the looper thread after the tasks already queued.
     */
    public synchronized void stop() {
        if (thread == null) {
            return;
        }
        thread.quitSafely();
        thread = null;
        handler = null;
    }

    public synchronized boolean isOnLooperThread() {
        return thread != null && Looper.myLooper() == thread.getLooper();
    }

    public synchronized void execute(Runnable task) {
        if (handler == null) {
            Log.w("ClientConfig", "execute: not initialized, task dropped");
            return;
        }
        handler.post(task);
    }
}
