// Stand-in for Play services' LocationCallback (part of the Google Play services client, which
// can't run here): FusedLocationProviderClient hands each fix to onLocationResult.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
