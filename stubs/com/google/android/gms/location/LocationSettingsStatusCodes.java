// Stand-in for Play services' LocationSettingsStatusCodes (part of the Google Play services client,
// which can't run here).
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {}
}
