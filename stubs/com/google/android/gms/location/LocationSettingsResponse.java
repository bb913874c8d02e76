// Stand-in for Play services' LocationSettingsResponse (part of the Google Play services client,
// which can't run here): a successful settings check; it carries nothing.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
