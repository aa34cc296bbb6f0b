/*
 * Shows live broadcasts as markers on a map. onCreateView builds a MapHolder, which creates the
 * MapView with the saved state, and then asks for the map asynchronously. When the map arrives,
 * MapHolder.onMapReady stores it, starts a fresh mapItems list and calls loadMapMarkers.
 * loadMapMarkers fetches a LiveBroadcastsRequest, appends the parsed broadcasts to mapItems, adds
 * a marker for each one with parseable coordinates, and centres the camera on the last item. The
 * fragment's lifecycle callbacks forward to the MapView, which needs them to run; the try blocks
 * swallow exceptions such as the one when mapHolder is still null.
 */
package app.live.ui;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.api.LiveBroadcastsRequest;
import app.api.base.Callback;
import app.model.Broadcast;
import app.util.AppUtils;

import com.google.android.gms.maps.CameraUpdate;

import com.golive.android.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveMapFragment extends Fragment {
    /**
     * Used only in newLatLngZoom when the camera is centred on the last marker.
     */
    public float           zoomLevel       = 10.0f;
    public String[] permissions    = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,

    };

    public MapHolder            mapHolder;
    /**
     * Null until onMapReady creates it. loadMapMarkers depends on that call order, since it adds
     * to this list.
     */
    public ArrayList<Broadcast> mapItems;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrapped in try because mapHolder is null if onCreateView never ran, and the exception is
        // dropped on purpose.
        try {
            mapHolder.mapView.onDestroy();
        } catch (Exception e){
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            mapHolder.mapView.onStart();
        } catch (Exception e) {
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        try {
            mapHolder.mapView.onResume();
        } catch (Exception e) {
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        try {
            mapHolder.mapView.onStop();
        } catch (Exception e) {
        }
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Here the null checks are explicit, so the low-memory hint reaches the MapView only when
        // the view was built.
        if (mapHolder != null) {
            MapView mapView = this.mapHolder.mapView;
            if (mapView != null) {
                mapView.onLowMemory();
            }
        }
        // Only asks for a collection; the VM is free to ignore it.
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Markers are cleared before the MapView is destroyed. googleMap is still null if the
            // map never became ready, which the catch absorbs.
            mapHolder.googleMap.clear();
        } catch (Exception e) {
        }
        try {
            mapHolder.mapView.onDestroy();
        } catch (Exception e) {
        }

        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            mapHolder.mapView.onPause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            mapHolder.mapView.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapHolder = new MapHolder(inflater.inflate(R.layout.livefeedmap_frag, container, false), savedInstanceState);
        // The map is delivered later on the main thread. Until then mapHolder.googleMap stays null
        // and no markers are loaded.
        mapHolder.mapView.getMapAsync(googleMap -> {
            mapHolder.onMapReady(googleMap);
        });
        return mapHolder.root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity();
    }


    public class MapHolder implements OnMapReadyCallback {
        public final View         root;
        public final MapView      mapView;
        public final View         progressLayout;
        public GoogleMap          googleMap;


        public MapHolder(View v, Bundle savedInstanceState) {
            this.root                = v;
            this.progressLayout      = v.findViewById(R.id.progress_lay);

            this.mapView             = (MapView) v.findViewById(R.id.mapView);
            // The MapView needs its own onCreate, with the fragment's saved state, before it can
            // render or hand out a map.
            mapView.onCreate(savedInstanceState);
        }

        @Override
        public void onMapReady(GoogleMap map) {
            this.googleMap               = map;
            // A new list is made each time the map becomes ready, so markers are built only from
            // this load's results.
            mapItems                     = new ArrayList<Broadcast>();
            loadMapMarkers();
            this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) { return false; }
            });
        }
    }

    /**
     * Must only run after onMapReady, because it reads mapHolder.googleMap and adds to mapItems.
     */
    public final void loadMapMarkers() {
        new LiveBroadcastsRequest().execute(new Callback() {
            @Override
            public void onSuccess(String result) {
                if(result != null && !result.equals("")) {
                    try {
                        JSONObject json        = new JSONObject(result);
                        // getBoolean takes a JSON true or the string "true" in any case. Anything
                        // else, or a missing key, skips adding items.
                        Boolean    status      = json.has("status") && json.getBoolean("status");

                        if(status){
                            JSONArray array    = json.getJSONArray("result");
                            // addAll appends, so mapItems grows on each successful load within one
                            // map instance.
                            mapItems.addAll(Broadcast.fromJsonArray(array));
                        }

                        // A coordinate that is null or not a number makes parseDouble throw. That
                        // item is skipped and the loop goes on with the next one.
                        for(int i=0;i < mapItems.size(); i++)
                        {
                            String lat      = mapItems.get(i).latitude != null ? mapItems.get(i).latitude : "";
                            String log      = mapItems.get(i).longitude != null ? mapItems.get(i).longitude : "";
                            Double latitude;
                            Double longitude;
                            try {
                                latitude    = Double.parseDouble(lat);
                                longitude   = Double.parseDouble(log);
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            String name     = mapItems.get(i).getName();

                            LatLng  location= new LatLng(latitude,longitude);
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(location);
                            markerOptions.title(name);
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));

                            // Add marker to the google map
                            mapHolder.googleMap.addMarker(markerOptions);

                            // The camera moves only when the last index produced a marker. For
                            // example, with three items where the third has latitude "abc", that
                            // item hits continue and the camera stays where it was.
                            if(i == mapItems.size()-1) {
                                /* Set map camera-motion to the last marker*/
                                try {
                                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(location, zoomLevel);
                                    mapHolder.googleMap.moveCamera(center);
                                    // Hides the map's toolbar shortcut. It sits in the same try as
                                    // the camera move, so it is skipped if that move throws.
                                    mapHolder.googleMap.getUiSettings().setMapToolbarEnabled(false);
                                }
                                catch (Exception e){e.printStackTrace();}
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                // The progress overlay simply follows the request's loading state, with no
                // distinction between pages.
                if (loading) {
                    mapHolder.progressLayout.setVisibility(View.VISIBLE);
                } else {
                    mapHolder.progressLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
