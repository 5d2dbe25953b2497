// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: here only the
// default marker exists, so a descriptor is the marker's hue (0-360), which sets its dot's colour.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Stand-in only: the hue of this default marker. */
    public float getHue() {
        return hue;
    }
}
