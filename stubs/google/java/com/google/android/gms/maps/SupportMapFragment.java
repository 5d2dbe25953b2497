// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a fragment whose view is
// a plain drawing of the GoogleMap's markers (a coloured dot each, in its hue, labelled with its title
// or position), fitted to the view; tapping a dot taps that marker. getMapAsync hands over the map on
// the main looper, as the real one does once the map is ready.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    /**
     * Posts from whatever thread calls it, while the real method must be called on the main thread
     * and throws otherwise.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext(), map);
        map.view = view;
        return view;
    }

    @Override
    public void onDestroyView() {
        map.view = null;
        super.onDestroyView();
    }

    static final class MapView extends View {

        private final GoogleMap map;
        private final float density;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            this.density = context.getResources().getDisplayMetrics().density;
            setClickable(true);
        }

        // Screen points of the markers: fitted to the view when they spread out, otherwise around
        // the camera's target at the camera's zoom.
        private float[][] project(List<Marker> markers) {
            float w = getWidth();
            float h = getHeight();
            float pad = 48 * density;
            double minLat = map.cameraTarget.latitude, maxLat = minLat;
            double minLng = map.cameraTarget.longitude, maxLng = minLng;
            if (!markers.isEmpty()) {
                LatLng first = markers.get(0).getPosition();
                minLat = maxLat = first.latitude;
                minLng = maxLng = first.longitude;
                for (Marker m : markers) {
                    LatLng p = m.getPosition();
                    minLat = Math.min(minLat, p.latitude);
                    maxLat = Math.max(maxLat, p.latitude);
                    minLng = Math.min(minLng, p.longitude);
                    maxLng = Math.max(maxLng, p.longitude);
                }
            }
            double centerLat = (minLat + maxLat) / 2;
            double centerLng = (minLng + maxLng) / 2;
            double cos = Math.max(0.01, Math.cos(Math.toRadians(centerLat)));
            double spanX = (maxLng - minLng) * cos;
            double spanY = maxLat - minLat;
            double scale;
            // Unlike a real map, which shows what its camera sees, spread-out markers are always
            // fitted to the view, so camera moves then change nothing drawn. One marker, or
            // several at one point, is centred at the camera's zoom, and the camera's target
            // counts only with no markers.
            if (spanX <= 0 && spanY <= 0) {
                scale = 256 * density * Math.pow(2, map.cameraZoom) / 360.0;
            } else {
                double sx = spanX > 0 ? (w - 2 * pad) / spanX : Double.MAX_VALUE;
                double sy = spanY > 0 ? (h - 2 * pad) / spanY : Double.MAX_VALUE;
                scale = Math.max(0, Math.min(sx, sy));
            }
            float[][] points = new float[markers.size()][2];
            for (int i = 0; i < markers.size(); i++) {
                LatLng p = markers.get(i).getPosition();
                points[i][0] = (float) (w / 2 + (p.longitude - centerLng) * cos * scale);
                points[i][1] = (float) (h / 2 - (p.latitude - centerLat) * scale);
            }
            return points;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.rgb(232, 236, 226));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.rgb(210, 214, 204));
            float step = 40 * density;
            for (float x = 0; x < getWidth(); x += step) {
                canvas.drawLine(x, 0, x, getHeight(), paint);
            }
            for (float y = 0; y < getHeight(); y += step) {
                canvas.drawLine(0, y, getWidth(), y, paint);
            }
            List<Marker> markers = map.getMarkers();
            float[][] points = project(markers);
            float radius = 10 * density;
            paint.setTextSize(13 * density);
            for (int i = 0; i < markers.size(); i++) {
                Marker m = markers.get(i);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.HSVToColor(new float[]{m.getHue(), 1f, 0.9f}));
                canvas.drawCircle(points[i][0], points[i][1], radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(points[i][0], points[i][1], radius, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(40, 40, 40));
                String label = m.getTitle() != null ? m.getTitle()
                        : String.format(java.util.Locale.US, "%.5f, %.5f", m.getPosition().latitude, m.getPosition().longitude);
                canvas.drawText(label, points[i][0] + radius + 4 * density, points[i][1] + 5 * density, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only a finger lifted within 24 dp of a dot acts, tapping the last-added dot in
            // reach. The real map also pans and zooms on gestures, which this view ignores.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                List<Marker> markers = map.getMarkers();
                float[][] points = project(markers);
                float reach = 24 * density;
                for (int i = markers.size() - 1; i >= 0; i--) {
                    float dx = event.getX() - points[i][0];
                    float dy = event.getY() - points[i][1];
                    if (dx * dx + dy * dy <= reach * reach) {
                        map.clickMarker(markers.get(i));
                        break;
                    }
                }
                performClick();
            }
            return true;
        }
    }
}
