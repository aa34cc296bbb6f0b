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
        // graph.facebook.com: the Facebook stand-in's pictures are served there too
        if (host == null || !(host.endsWith(".example") || host.equals("graph.facebook.com"))) return url;
        Uri server = Uri.parse(serverUrl);
        String scheme = uri.getScheme().startsWith("ws")
                ? ("https".equalsIgnoreCase(server.getScheme()) ? "wss" : "ws") : server.getScheme();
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

    /** Video quality picked for the network type; 0 default, 1 low, 2 medium, 3 high. */
    public static volatile int videoQuality = 0;

    /** The signed-in user as stored in the preferences. */
    public static app.model.Profile getCurrentUser() {
        UserPrefs prefs = getSession();
        app.model.Profile profile = new app.model.Profile();
        profile.userId = prefs.getUserId();
        profile.firstName = prefs.getFirstname();
        profile.lastName = prefs.getLastname();
        profile.userName = prefs.getUserName();
        profile.profilePic = prefs.getProfileImage();
        profile.isPrivate = prefs.isPrivate();
        return profile;
    }

    /** Description of a broadcast whose presenter typed none. */
    public static String getDefaultDescription() {
        return instance.getString(R.string.default_broadcast_description);
    }

    public static void applyDefaultQuality() {
        videoQuality = 0;
    }

    public static void applyLowQuality() {
        videoQuality = 1;
    }

    public static void applyMediumQuality() {
        videoQuality = 2;
    }

    public static void applyHighQuality() {
        videoQuality = 3;
    }

    /** Makes locale the default and the app resources' locale (the language screen's choice). */
    public static void setLocale(java.util.Locale locale) {
        java.util.Locale.setDefault(locale);
        android.content.res.Resources res = instance.getResources();
        android.content.res.Configuration config = new android.content.res.Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static Context getAppContext() {
        return instance;
    }

    private org.solovyev.android.checkout.Billing billing;

    /** The billing provider of the coin purchase is the App itself (one Billing per process). */
    public static App getBillingProvider() {
        return instance;
    }

    public synchronized org.solovyev.android.checkout.Billing getBilling() {
        if (billing == null) {
            billing = new org.solovyev.android.checkout.Billing(this, new org.solovyev.android.checkout.Billing.DefaultConfiguration() {
                @Override
                public String getPublicKey() {
                    // The app's store licence key is not part of this build; the billing stand-in needs none.
                    return "";
                }
            });
        }
        return billing;
    }

    /** The presenter screen of the own broadcast: single video (or audio) or the 4/6/9-seat room. */
    public static android.content.Intent createBroadcastIntent(Context context, String roomName, String userId,
            String userName, app.listener.CallType castType, boolean frontCamera) {
        if (castType == null || castType == app.listener.CallType.singleVideo || castType == app.listener.CallType.audio) {
            return com.fenleto.liveplus.activity.dramedex.DramedexM2MPresenterActivity.newIntent(context, roomName, userId,
                    userName, castType == null ? app.listener.CallType.singleVideo : castType, frontCamera);
        }
        return com.fenleto.liveplus.activity.dramedex.MultiSeatM2MAdminActivity.newIntent(context, roomName, userId,
                userName, castType, frontCamera);
    }

    /** Reopens the stored live broadcast (live "yes") as its presenter, with the stored stream type. */
    public static android.content.Intent createResumeBroadcastIntent(Context context, String broadcastId, String presenterId,
            String presenterName, String viewCount, boolean frontCamera) {
        return createBroadcastIntent(context, broadcastId, presenterId, presenterName,
                getSession().getAdminCastType(), frontCamera);
    }

    /**
     * The viewer screen of a broadcast: single video (and audio) opens the single-video viewer,
     * 4/6/9 seats open the seat-grid viewer. A recording comes as "<media url>,<id>".
     */
    public static android.content.Intent createBroadcastIntent(Context context, String broadcastId, String presenterId,
            String presenterName, String viewCount, app.listener.CallType castType) {
        if (castType == app.listener.CallType.groupVideo4Seats || castType == app.listener.CallType.groupVideo6Seats
                || castType == app.listener.CallType.groupVideo9Seats) {
            return com.fenleto.liveplus.activity.dramedex.MultiSeatM2MViewerActivity.newIntent(context, broadcastId,
                    presenterId, presenterName, viewCount, castType);
        }
        return com.fenleto.liveplus.activity.dramedex.DramedexM2MViewerActivity.createIntent(context, broadcastId,
                presenterId, presenterName, viewCount, castType == null ? app.listener.CallType.singleVideo : castType);
    }
}
