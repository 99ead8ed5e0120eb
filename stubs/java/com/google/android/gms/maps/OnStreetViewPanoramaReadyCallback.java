// Stand-in for Google Maps (a renderer that is not rebuilt here): only what the app calls.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
