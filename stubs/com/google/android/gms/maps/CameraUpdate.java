// Stand-in for the Maps SDK's CameraUpdate (part of the Google Play services map client, which
// can't run here): a new camera target and/or zoom; null / NaN leaves that part as it is.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
