// Stand-in for the Maps SDK's MapsInitializer (part of the Google Play services map client, which
// can't run here): the stand-in map needs nothing loaded, so this always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {}

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
