// Stand-in for Play services' LocationSettingsRequest (part of the Google Play services client,
// which can't run here): the stand-in settings check looks at the GPS provider alone, so the
// requests added are not kept.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    private LocationSettingsRequest() {}

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
