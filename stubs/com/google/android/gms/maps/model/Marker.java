/* Stand-in for Google Maps' Marker (play-services-maps): what addMarker placed. */
package com.google.android.gms.maps.model;

/**
 * Reads live through its options, unlike a real placed marker.
 */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
