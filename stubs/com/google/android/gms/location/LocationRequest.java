// Stand-in for Google Play services' LocationRequest: the settings FusedLocationProviderClient
// passes on to the platform's LocationManager (priority and fastest interval are not used).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3_600_000L;
    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest() {}

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
