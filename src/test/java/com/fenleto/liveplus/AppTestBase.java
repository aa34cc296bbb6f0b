package com.fenleto.liveplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.FontProvider;
import app.util.UserPrefs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.backend.BackendServer;
import stub.signal.SignalServer;

/**
 * Starts the stand-in servers once per test run and points the app's server setting at them.
 * The app's singletons that outlive one test's Application are reset before each test.
 */
public abstract class AppTestBase {
    protected static BackendServer backend;
    protected static SignalServer signal;
    private static Class<?> backendOwner;

    @Before
    public void startServers() throws Exception {
        // -Dstub.host=127.0.0.N lets several test runs on one machine use their own loopback address
        String host = System.getProperty("stub.host", "127.0.0.1");
        // each test class gets a fresh backend and empty rooms, so that their users never meet
        if (backend != null && backendOwner != getClass()) {
            backend.stop();
            backend = null;
            signal.dropAll();
        }
        if (backend == null) backend = BackendServer.start(host, 0);
        backendOwner = getClass();
        if (signal == null) {
            signal = new SignalServer(host, SignalServer.DEFAULT_PORT);
            signal.start();
        }
        App.serverUrl = backend.baseUrl();
        UserPrefs.instance = null;
        FontProvider.instance = null;
    }

    /** Runs the main looper, moving the clock, until done holds; Volley and Picasso answer on it. */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Signs a new server user in, as the login callbacks store it. */
    protected static String signIn(String username) {
        String id = backend.createUser(username, username + "@mail.test", "secret");
        App.getSession().setUserId(id);
        App.getSession().setUserName(username);
        App.getSession().setAccessToken(backend.accessToken(id));
        return id;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        return controller.get();
    }

    /** A pull-to-refresh gesture: the listener the screen gave its SwipeRefreshLayout. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }
}
