// Stand-in for the Google Maps SDK (no Google Play services here): see README.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that keeps its type, camera and markers, and moves the camera at once.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnMarkerDragListener markerDragListener;

    GoogleMap() {
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * The SDK moves the camera over durationMs and calls onFinish when the move completes. This
     * stub ignores durationMs, sets the camera at once and calls onFinish before returning.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        float zoom = update.zoom != null ? update.zoom : cameraPosition.zoom;
        cameraPosition = new CameraPosition(update.target, zoom);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Stands for the user's finger: drags the draggable marker that stands at from to to.
     */
    public void dragMarker(LatLng from, LatLng to) {
        for (Marker marker : markers) {
            LatLng position = marker.getPosition();
            if (marker.isDraggable() && position.latitude == from.latitude && position.longitude == from.longitude) {
                if (markerDragListener != null) markerDragListener.onMarkerDragStart(marker);
                marker.setPosition(to);
                if (markerDragListener != null) markerDragListener.onMarkerDrag(marker);
                if (markerDragListener != null) markerDragListener.onMarkerDragEnd(marker);
                return;
            }
        }
    }
}
