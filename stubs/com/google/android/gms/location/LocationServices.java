// Stand-in for Play services' LocationServices: the real one hands out clients of the Google Play
// services app, which can't run here. These clients work on the platform LocationManager instead.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
