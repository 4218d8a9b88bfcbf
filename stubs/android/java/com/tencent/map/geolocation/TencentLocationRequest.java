package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent Location SDK's request: only the request level is kept.
 */
public class TencentLocationRequest {

    private int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        this.requestLevel = level;
        return this;
    }
}
