// Stand-in for Google Maps (a renderer that is not rebuilt here): only what the app calls.
// It keeps the position it is set to; no imagery is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {
    private LatLng position;

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
