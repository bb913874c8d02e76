// Stand-in for the Maps SDK's Marker (part of the Google Play services map client, which can't run
// here): a marker held by the stand-in GoogleMap and drawn by MapView.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final Runnable onRemove;

    /** Made by GoogleMap.addMarker; onRemove takes it off that map. */
    public Marker(LatLng position, String title, Runnable onRemove) {
        this.position = position;
        this.title = title;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public void remove() {
        onRemove.run();
    }
}
