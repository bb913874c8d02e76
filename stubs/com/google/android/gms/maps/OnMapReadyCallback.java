// Stand-in for the Maps SDK's OnMapReadyCallback (part of the Google Play services map client,
// which can't run here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
