// Stand-in for Google Maps (a renderer that is not rebuilt here): only what the app calls.
// No controls are drawn, so these settings have no effect.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
