/* Stand-in for the Tencent location SDK (its served aar needs a native library built only for Android): the members this app calls, over android.location.LocationManager. */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {

    private final LocationManager manager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** One manager for each caller, which removes its own listeners. */
    public static TencentLocationManager getInstance(Context context) {
        return new TencentLocationManager(context.getApplicationContext());
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                listener.onLocationChanged(new TencentLocation() {
                    @Override
                    public double getLatitude() {
                        return location.getLatitude();
                    }

                    @Override
                    public double getLongitude() {
                        return location.getLongitude();
                    }
                }, 0, "OK");
            }
        };
        removeUpdates(listener);
        listeners.put(listener, locationListener);
        // Only the GPS provider is used, with no minimum distance, so no fix comes where GPS gets
        // no signal, unlike the Tencent SDK, which also locates by network; each fix is passed on
        // with error 0 and "OK".
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, locationListener, Looper.getMainLooper());
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener locationListener = listeners.remove(listener);
        if (locationListener != null) {
            manager.removeUpdates(locationListener);
        }
    }
}
