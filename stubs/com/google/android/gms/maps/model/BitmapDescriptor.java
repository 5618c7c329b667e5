// Stand-in for the Google Maps SDK (no Google Play services here): see README.
package com.google.android.gms.maps.model;

/**
 * A marker image, here only the hue of a default marker.
 */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
