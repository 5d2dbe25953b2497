// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker placed on the
// stand-in GoogleMap, with its position, title and hue.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final float hue;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.hue = options.getIcon() != null ? options.getIcon().getHue() : BitmapDescriptorFactory.HUE_RED;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** Stand-in only: the hue of the marker's icon (BitmapDescriptorFactory.HUE_*). */
    public float getHue() {
        return hue;
    }
}
