/*
 * Runs the screen shown before a live broadcast starts: a camera preview, a two-page mode pager
 * mirrored by a horizontal wheel picker, a description field and an audience selector. onCreate
 * asks for a location fix and then builds BroadcastViews, which wires the widgets to listener
 * objects that are handed the view holder. startLive turns the typed description and the chosen
 * mode into a CreateBroadcastRequest, filled from the audience, group and location fields, and
 * executes it at most once with a PreBroadcastCallback. startBroadcastScreen stores the broadcast
 * in the shared preferences, opens the broadcast activity and finishes this one, and uploadVideo
 * also reaches it once a file upload answers.
 */
package com.fenleto.liveplus.activity.dramedex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.broadcast.setup.MultiGuestFragment;
import app.broadcast.setup.NumberPickerListener;
import app.broadcast.setup.PreBroadcastAudienceClick;
import app.broadcast.setup.PreBroadcastCallback;
import app.broadcast.setup.PreBroadcastClickListener;
import app.broadcast.setup.PreBroadcastCloseClick;
import app.broadcast.setup.PreBroadcastStartClick;
import app.broadcast.setup.SingleVideoFragment;
import app.broadcast.setup.ThumbnailSaveCallback;

import app.api.CreateBroadcastRequest;
import app.api.ImageUploadRequest;
import app.listener.CallType;
import app.listener.Marker;
import app.listener.Visibility;
import app.util.AppUtils;
import app.util.LocaleContextWrapper;
import app.util.UserPrefs;

import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.toolbox.HttpHeaderParser;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.android.volley.VolleyError;
import com.fenleto.liveplus.App;
import com.golive.android.R;
import com.shawnlin.numberpicker.NumberPicker;
import com.wonderkiln.camerakit.CameraView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PreBroadcastActivity extends AppCompatActivity implements Marker, LocationListener {

    /**
     * Built in onCreate only after setContentView, because its constructor looks up views in that
     * layout; the lifecycle methods below check it for null before touching the camera.
     */
    public BroadcastViews views = null;
    /**
     * Defaults to public; onCreate switches it to group only when both group extras are present.
     */
    public Visibility audienceType = Visibility.toPublic;
    public String audienceFilter = "";
    public String audienceText = "";
    public String groupId = "";
    public String groupName = "";
    public String streamId;
    /**
     * One request object serves the activity's whole life; onClickStartLive overwrites its fields
     * right before executing it.
     */
    public CreateBroadcastRequest broadcastInfo = new CreateBroadcastRequest();
    /**
     * Gate for onClickStartLive: it is cleared just before the request runs so later taps return
     * early, and nothing in this class sets it back to true.
     */
    public boolean canStartLive = true;

    /**
     * Set by onClickStartLive and read later by startBroadcastScreen for both the preferences and
     * the broadcast intent.
     */
    public CallType streamType;

    public String description;
    /**
     * Both stay null until a location arrives. onClickStartLive copies whatever is present at that
     * moment, so starting before a fix sends empty coordinates.
     */
    public String latitude, longitude;
    /**
     * Assigned only on the fallback path, when the fused client fails or has no cached location,
     * so it can still be null in onDestroy.
     */
    public LocationManager locationManager;

    @Override
    public void attachBaseContext(Context newBase) {
        // From API 24 (N) on, the base context is wrapped with the language code saved in the
        // user's preferences so resources resolve in that locale; older versions keep the context
        // as given.
        newBase = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? LocaleContextWrapper.wrap(newBase, UserPrefs.getInstance(newBase).getLanguage().code) : newBase;
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File fileName = new File(getFilesDir() + "/" + "Live.png");
        // Both extras must be present, as createGroupIntent sets them; with only one, the audience
        // stays public and the group fields stay empty.
        if (getIntent().hasExtra("groupName") && getIntent().hasExtra("groupId")) {
            groupId = getIntent().getStringExtra("groupId");
            groupName = getIntent().getStringExtra("groupName");
            audienceType = Visibility.toGroup;
        }

        // Called before the layout is set because it touches no views; the coordinates arrive
        // asynchronously in latitude and longitude.
        requestLocation();
        setContentView(R.layout.pre_broadcast_activity);
        AppUtils.updateSecurityProvider(this);
        // Must follow setContentView, since the constructor calls findViewById on this activity's
        // layout.
        views = new BroadcastViews(this);
    }


    @Override
    public void onLocationChanged(Location location) {

        // One fix is enough: updates are removed right after the coordinates are stored, so later
        // movement is not tracked.
        this.latitude = String.valueOf(location.getLatitude());
        this.longitude = String.valueOf(location.getLongitude());
        locationManager.removeUpdates(this);

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onPause() {

        if (views != null) {
            views.cameraView.onPause(this);
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        if (views != null) {
            views.cameraView.onResume(this);
        }

        super.onResume();
    }

    @Override
    public void onStart() {

        if (views != null) {
            views.cameraView.start();
        }

        super.onStart();
    }

    @Override
    public void onStop() {

        if (views != null) {
            views.cameraView.stop();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Also unregisters the network listener when no fix arrived before the screen closed.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @SuppressLint("MissingPermission")
    public void requestLocation() {
        final FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        try {
            Task<Location> locationTask = fusedLocationProviderClient.getLastLocation();
            locationTask.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    try {
                        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 200, 1, PreBroadcastActivity.this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            locationTask.addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        double lat = location.getLatitude();
                        double lon = location.getLongitude();
                        latitude = String.valueOf(lat);
                        longitude = String.valueOf(lon);
                    } else {
                        try {
                            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 200, 1, PreBroadcastActivity.this);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the widgets of pre_broadcast_activity and keeps the wheel picker on the same index as
     * the pager; it passes itself to the click, value and camera listeners.
     */
    public class BroadcastViews implements ViewPager.OnPageChangeListener {

        /**
         * Exposes the enclosing activity to any code that holds only this view holder.
         */
        public final PreBroadcastActivity outer = PreBroadcastActivity.this;

        public final CameraView cameraView;
        public final View switchCameraButton;
        public final View closeButton;

        public final NumberPicker wheelPicker;
        public final ViewPager viewPager;
        public final EditText descriptionInput;
        public final View progressView;
        public final TextView audienceText;
        public final View privacyLayout;
        public TabsAdapter pagerAdapter;
        /**
         * Starts true, so the first applyCameraFacing shows the front camera; toggleCamera flips
         * it and startBroadcastScreen passes it on in the intent.
         */
        public boolean cameraFacingFront = true;

        public BroadcastViews(PreBroadcastActivity activity) {
            cameraView = (CameraView) findViewById(R.id.cameraView);
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            wheelPicker = (NumberPicker) findViewById(R.id.wheelHorizontal);
            progressView = findViewById(R.id.progress);
            pagerAdapter = new TabsAdapter(getSupportFragmentManager());
            closeButton = findViewById(R.id.imgClose);
            switchCameraButton = findViewById(R.id.imgSwitchCamera);
            privacyLayout = findViewById(R.id.layoutPrivacy);
            descriptionInput = (EditText) findViewById(R.id.editDescription);
            audienceText = (TextView) findViewById(R.id.txtAudience);

            closeButton.setOnClickListener(new PreBroadcastCloseClick(this));
            privacyLayout.setOnClickListener(new PreBroadcastAudienceClick(this));
            switchCameraButton.setOnClickListener(new PreBroadcastStartClick(this));

            // Applied once here so the preview opens on the facing held in cameraFacingFront.
            applyCameraFacing();

            setProgressVisible(false);

            // When the screen was opened for a group, the audience label shows the group name
            // instead of its layout text.
            if (!TextUtils.isEmpty(groupName)) {
                audienceText.setText(groupName);
            }

            // The wheel shows the adapter's titles in order, so wheel values 0 and 1 name pager
            // pages 0 and 1.
            wheelPicker.setDisplayedValues(pagerAdapter.tabTitles.toArray(new String[pagerAdapter.tabTitles.size()]));
            wheelPicker.setOnClickListener(new PreBroadcastClickListener(this));
            wheelPicker.setOnValueChangedListener(new NumberPickerListener(this));

            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(this);
            // Pager and wheel both start at index 0, the page TabsAdapter fills with
            // SingleVideoFragment.
            viewPager.setCurrentItem(0);
            wheelPicker.setValue(0);

            cameraView.addCameraKitListener(new ThumbnailSaveCallback(this));
        }

        /**
         * Shows/Hides progress.
         *
         */
        public void setProgressVisible(boolean visible) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * Applies appropriate {@link CameraView#setFacing(int)}  facing} based on
         * {@link #cameraFacingFront camera facing preference}.
         *
         */
        public void applyCameraFacing() {
            cameraView.setFacing(cameraFacingFront ? 1 : 0);
        }

        @Override
        final public void onPageScrolled(int i_1, float v_1, int i1) {

        }

        @Override
        final public void onPageSelected(int position) {
            // Moves the wheel whenever the pager settles on a page; for example a swipe to page 1
            // sets the wheel to 1.
            wheelPicker.setValue(position);
        }

        @Override
        final public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Switches presentation between front and back.
     *
     */
    public void toggleCamera() {
        // Before onCreate has built the views there is no camera to switch, so the call does
        // nothing.
        if (views == null) {
            return;
        }
        views.cameraFacingFront = !views.cameraFacingFront;
        views.applyCameraFacing();
    }

    /**
     * Writes broadcast id, live flag and cast type to the preferences before launching, and the
     * intent also carries the current camera facing; finish() removes this screen from the back
     * stack.
     */
    public final void startBroadcastScreen() {
        App.getPrefs().setBroadcastId(streamId);
        App.getPrefs().setLive("yes");
        App.getPrefs().setAdminCastType(streamType);
        startActivity(App.createBroadcastIntent(PreBroadcastActivity.this, (streamId), App.getPrefs().getUserId(), App.getPrefs().getUserName(), streamType, views.cameraFacingFront));
        finish();
    }

    public static Intent createIntent(Activity activity) {
        return new Intent(activity, PreBroadcastActivity.class);
    }

    public void startLive(CallType callType) {
        // Reads and trims the description here; onClickStartLive reads this field and depends on
        // it having been set first.
        description = views.descriptionInput.getText().toString().trim();
        String desc;
        // For example, "  " trims to "" and falls back to App.getDefaultDescription().
        if (!description.isEmpty()) {
            desc = description;
        } else {
            desc = App.getDefaultDescription();
        }
        new StringBuilder("onClickStartLive streamType: ").append(callType.name()).append(" desc: ").append(desc).toString();
        onClickStartLive(callType);

    }

    private void onClickStartLive(CallType streamType) {

        if (!canStartLive) {
            return;
        }
        // Snapshot of audience, location, description, invite filter and group at the moment of
        // the tap; the coordinates may still be null.
        broadcastInfo.broadcastType = audienceType;
        broadcastInfo.latitude = latitude;
        broadcastInfo.longitude = longitude;
        broadcastInfo.broadcastName = description.isEmpty() ? App.getDefaultDescription() : description;
        broadcastInfo.inviteUserId = audienceFilter;
        broadcastInfo.groupId = groupId;
        broadcastInfo.presenterType = streamType;
        this.streamType = streamType;
        // Cleared before execute, so a second tap while the request is running returns at the
        // check above.
        canStartLive = false;
        broadcastInfo.execute(new PreBroadcastCallback(this));
    }

    public static Intent createGroupIntent(Context context, String groupId, String groupName) {
        Intent intent = new Intent(context, PreBroadcastActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        return intent;
    }

    /**
     * Sends the file as a multipart upload tagged "broadcast" and moves to the broadcast screen on
     * a success status or on any error.
     */
    public void uploadVideo(File file) {
        com.android.volley.RequestQueue requestQueue = App.getInstance().getRequestQueue();
        com.android.volley.Request multipartRequest = new ImageUploadRequest("https://media.example/lumen/public/fileupload", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response1) {
                String resultResponse = new String(response1);
                try {
                    JSONObject result = new JSONObject(resultResponse);

                    String status = result.getString("status");

                    // Any status other than "false" (case ignored) counts as success; on "false"
                    // nothing happens, so the progress stays visible and the file stays on disk. A
                    // response without a status key throws and is only printed.
                    if (!status.equalsIgnoreCase("false")) {
                        views.setProgressVisible(false);
                        file.delete();
                        startBroadcastScreen();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.android.volley.NetworkResponse response = error.networkResponse;
                error.printStackTrace();
                // On error the file is deleted and the broadcast screen opens whatever the cause.
                file.delete();
                try {
                    // Called before the body is read, so a null network response, which throws on
                    // the next line, cannot stop the move to the broadcast screen.
                    proceedToBroadcast(PreBroadcastActivity.this);
                    String resultResponse = "The Error upload response " + new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, file, "broadcast");
        try {
            requestQueue.add(multipartRequest);
            // Each attempt times out after 50 s, and retry always rethrows, so the first failure
            // goes straight to the error listener.
            multipartRequest.setRetryPolicy(new com.android.volley.RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 1;
                }

                @Override
                public void retry(VolleyError volleyError) throws VolleyError {
                    volleyError.printStackTrace();
                    com.android.volley.NetworkResponse response = volleyError.networkResponse;
                    try {
                        String resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                        System.out.println("The Error upload response " + resultResponse);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (Exception e) {
                    }
                    throw volleyError;
                }
            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }


    }


    /**
     * Supplies exactly two pages; their order must match tabTitles, which the wheel displays by
     * index.
     */
    public static class TabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public ArrayList<String> tabTitles = new ArrayList<>();
        /**
         * Each holds the most recent fragment getItem created for its page: multiGuestFragment for
         * page 0 and liveFragment for page 1.
         */
        public MultiGuestFragment liveFragment;
        public SingleVideoFragment multiGuestFragment;

        public TabsAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
            tabTitles.add(AppUtils.getStringSafe(R.string.str_live));
            tabTitles.add(AppUtils.getStringSafe(R.string.str_multi_gust_live));
        }

        @Override
        public Fragment getItem(int pos) {
            // Positions other than 0 and 1 yield null; getCount limits the pager to those two.
            switch (pos) {
                case 0:
                    multiGuestFragment = new SingleVideoFragment();
                    return multiGuestFragment;

                case 1:
                    liveFragment = new MultiGuestFragment();
                    return liveFragment;

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


    /**
     * Static route to startBroadcastScreen, used by the upload error listener.
     */
    public static void proceedToBroadcast(PreBroadcastActivity context) {
        context.startBroadcastScreen();
    }
}
