// Stand-in for Google Maps (a renderer that is not rebuilt here): only what the app calls.
// It keeps its markers, listeners, padding and visible region; clickMarker and clickMap stand for a user's taps.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final MapFragment fragment;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLngBounds visibleBounds = new LatLngBounds(new LatLng(-90, -180), new LatLng(90, 180));
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private final int[] padding = new int[4];

    GoogleMap(MapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
        ((ViewGroup) fragment.getView()).removeAllViews();
    }

    /** Shows the adapter's view for the marker as the map's info window. */
    public void showInfoWindow(Marker marker) {
        // With no adapter, nothing shows here; Google Maps shows a default window with the
        // marker's title and snippet.
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
        ViewGroup container = (ViewGroup) fragment.getView();
        container.removeAllViews();
        if (window != null) container.addView(window);
    }

    public void clickMarker(Marker marker) {
        // On a false return or with no listener, Google Maps also centers the camera on the
        // marker; here only the info window opens.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
    }

    public void clickMap(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    public void moveCamera(CameraUpdate update) {
        visibleBounds = update.bounds;
    }

    public Projection getProjection() {
        return new Projection(visibleBounds);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /**
     * Empty here, while Google Maps draws the traffic layer when enabled.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }
}
