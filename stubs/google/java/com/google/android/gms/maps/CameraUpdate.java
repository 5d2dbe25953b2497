// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a move of the map's camera to
// a target and/or a zoom level (null / NaN where the update leaves it as it is).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
