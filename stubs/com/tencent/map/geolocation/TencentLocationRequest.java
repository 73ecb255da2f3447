/* Stand-in for the Tencent location SDK (its served aar needs a native library built only for Android): the members this app calls, over android.location.LocationManager. */
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    long interval = 10000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** The level of detail (address, area…) is not offered here: only the coordinates. */
    public TencentLocationRequest setRequestLevel(int level) {
        return this;
    }
}
