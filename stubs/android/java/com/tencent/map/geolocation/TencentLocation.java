package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent Location SDK (proprietary jar, no registry): one location fix.
 */
public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();

    String getCity();
}
