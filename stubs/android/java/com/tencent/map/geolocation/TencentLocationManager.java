package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent Location SDK's manager (proprietary, no registry). This machine has no
 * location service: each request is answered once, on the main thread, with ERROR_UNKNOWN, unless
 * the listener is removed first.
 */
public class TencentLocationManager {

    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;

    private static TencentLocationManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int coordinateType = COORDINATE_TYPE_WGS84;

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public void setCoordinateType(int type) {
        this.coordinateType = type;
    }

    /**
     * Returns 0: the request was accepted.
     */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        handler.postAtTime(() -> listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN,
                "no location service"), listener, android.os.SystemClock.uptimeMillis());
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        handler.removeCallbacksAndMessages(listener);
    }
}
