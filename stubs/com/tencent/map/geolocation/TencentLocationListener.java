/* Stand-in for the Tencent location SDK (its served aar needs a native library built only for Android): the members this app calls, over android.location.LocationManager. */
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
