// Stand-in for Google Maps (a renderer that is not rebuilt here): only what the app calls.
// The padding in pixels is not drawn here: the bounds alone become the visible region.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds);
    }
}
