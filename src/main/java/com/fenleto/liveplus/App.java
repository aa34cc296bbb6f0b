package com.fenleto.liveplus;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import app.util.FontProvider;
import app.util.UserPrefs;
import app.util.VideoRequestHandler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.golive.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The Application: one preferences store, one Volley queue, one Picasso and the fonts. Every
 * *.example address of the request classes goes to the server named by the setting server_url.
 */
public class App extends Application {
    private static App instance;
    /** The setting: where every *.example address goes; a run may override it before requests. */
    public static String serverUrl;
    private RequestQueue requestQueue;
    private Picasso picasso;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (serverUrl == null) serverUrl = getString(R.string.server_url);
        UserPrefs.getInstance(this);
        FontProvider.getInstance(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** Maps an address on a placeholder host (*.example) to the setting's server; others pass. */
    public static String rewriteUrl(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !host.endsWith(".example")) return url;
        Uri server = Uri.parse(serverUrl);
        String scheme = uri.getScheme().startsWith("ws") ? "ws" : server.getScheme();
        int port = uri.getPort() != -1 ? uri.getPort() : server.getPort();
        return uri.buildUpon().scheme(scheme)
                .encodedAuthority(server.getHost() + (port != -1 ? ":" + port : "")).build().toString();
    }

    public static UserPrefs getSession() {
        return UserPrefs.getInstance(instance);
    }

    public static UserPrefs getPrefs() {
        return getSession();
    }

    public static UserPrefs getPreferences() {
        return getSession();
    }

    public static UserPrefs getUserPrefs() {
        return getSession();
    }

    public static UserPrefs getUserSession() {
        return getSession();
    }

    public static UserPrefs getLiveSession() {
        return getSession();
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack(App::rewriteUrl)));
            requestQueue.start();
        }
        return requestQueue;
    }

    public void addToRequestQueue(Request<?> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public static synchronized Picasso getImageLoader() {
        if (instance.picasso == null) {
            instance.picasso = new Picasso.Builder(instance)
                    .addRequestHandler(new VideoRequestHandler())
                    .requestTransformer(request -> request.uri == null ? request
                            : request.buildUpon().setUri(Uri.parse(rewriteUrl(request.uri.toString()))).build())
                    .build();
        }
        return instance.picasso;
    }

    public static Picasso getPicasso() {
        return getImageLoader();
    }

    public static FontProvider getFonts() {
        return FontProvider.getInstance(instance);
    }

    public Typeface getTypeface() {
        return getFonts().getPoppins();
    }

    // [core]
    // [realtime]
    // [social]
    // [home]
    // [wallet]
    // [golive]
    // [watch]
    // [entry]
}
