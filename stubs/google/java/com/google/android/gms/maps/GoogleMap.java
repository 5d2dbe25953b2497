// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (Google Play services is not on
// these machines): keeps the markers added to it, the camera's target and zoom and the marker click
// listener; SupportMapFragment's view draws the markers. getMarkers() and clickMarker(Marker) are
// stand-in only, for tests to read what the map shows and tap a marker.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener onMarkerClickListener;
    private boolean myLocationEnabled;
    LatLng cameraTarget = new LatLng(0.0, 0.0);
    float cameraZoom = 2.0f;
    SupportMapFragment.MapView view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
        redraw();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Stand-in only: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /**
     * Stand-in only: taps the marker as a user would. Runs the OnMarkerClickListener; when there is
     * none or it returns false, the default behaviour centres the camera on the marker.
     * Returns what the listener returned (false when there is none).
     */
    public boolean clickMarker(Marker marker) {
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
        return consumed;
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }
}
