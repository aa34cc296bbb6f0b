// Stand-in for Play services' FusedLocationProviderClient: the last location is the one the
// platform LocationManager knows (network, then GPS provider), or null when it knows none.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null && manager != null) location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return Tasks.forResult(location);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
