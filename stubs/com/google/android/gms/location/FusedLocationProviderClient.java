// Stand-in for Google Play services' FusedLocationProviderClient: backed by the platform's
// android.location.LocationManager (GPS provider first, then network).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /** The request of each callback, shared by all clients as the location service is. */
    private static final Map<LocationCallback, LocationListener> REQUESTS = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The last known GPS fix, else the last network fix, else a successful task with a null result. */
    public Task<Location> getLastLocation() {
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) return Tasks.forResult(location);
        }
        return Tasks.forResult(null);
    }

    /**
     * Listens to the enabled GPS and network providers on the given looper and passes each fix to
     * the callback, at most request.numUpdates times. Replaces the callback's earlier request.
     */
    public Task<Void> requestLocationUpdates(final LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            private int delivered;

            @Override
            public void onLocationChanged(Location location) {
                if (delivered >= request.numUpdates) return;
                delivered++;
                if (delivered >= request.numUpdates) removeLocationUpdates(callback);
                callback.onLocationResult(new LocationResult(location));
            }

            // Abstract before API 30, so written out for older devices.
            @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
            @Override public void onProviderEnabled(String provider) {}
            @Override public void onProviderDisabled(String provider) {}
        };
        removeLocationUpdates(callback);
        synchronized (REQUESTS) {
            REQUESTS.put(callback, listener);
        }
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, looper);
            }
        }
        return Tasks.forResult(null);
    }

    /** Ends the callback's request, if it has one. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (REQUESTS) {
            listener = REQUESTS.remove(callback);
        }
        if (listener != null) locationManager.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
