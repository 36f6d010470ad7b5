// Stand-in for Google Play services' LocationRequest: the settings FusedLocationProviderClient
// passes on to the platform's LocationManager (priority is recorded only).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority = PRIORITY_HIGH_ACCURACY;
    long interval = 3_600_000L;
    long fastestInterval = 600_000L;
    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest() {}

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        if (numUpdates <= 0) throw new IllegalArgumentException("numUpdates must be positive: " + numUpdates);
        this.numUpdates = numUpdates;
        return this;
    }
}
