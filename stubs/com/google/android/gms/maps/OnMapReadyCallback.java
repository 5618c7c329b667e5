// Stand-in for the Google Maps SDK (no Google Play services here): see README.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
