/*
 * Runs a one-shot position request through the Tencent location SDK and copies the result into
 * LocationStore. startLocating registers this object as listener; onLocationChanged unregisters it
 * first, then either stores latitude, longitude and city and calls onSuccess, or blanks the store
 * through clearLocation and calls onError. The callback is kept between calls, so the last
 * non-null one supplied is the one notified.
 */
package app.location;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import app.config.StorageConfig;

public class TencentLocationTracker implements TencentLocationListener {
    // request levels passed to TencentLocationRequest.setRequestLevel
    private static final int[] REQUEST_LEVELS = {0, 1, 3, 4};

    private static final int DEFAULT_REQUEST_LEVEL = 2;

    private TencentLocationManager locationManager;
    private LocationHelper.LocationCallback callback;
    /**
     * DEFAULT_REQUEST_LEVEL is an index, so requestLevel starts as REQUEST_LEVELS[2], which is 3.
     */
    private int requestLevel = REQUEST_LEVELS[DEFAULT_REQUEST_LEVEL];

    private static class InstanceHolder {
        private static final TencentLocationTracker instance = new TencentLocationTracker();
    }

    public static TencentLocationTracker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Blanking to "" makes LocationStore.hasCoordinates false and getCity return "" until a later
     * success.
     */
    private void clearLocation() {
        LocationStore.getInstance().setLatitude("");
        LocationStore.getInstance().setLongitude("");
        LocationStore.getInstance().setCity("");

        if (callback != null) callback.onError("");
    }

    public void startLocating(LocationHelper.LocationCallback callback) {
        Context context = StorageConfig.getInstance().getContext();
        if (context == null) {
            return;
        }

        // A null argument keeps the previously stored callback; only clearCallback removes it.
        if (callback != null) {
            this.callback = callback;
        }

        locationManager = TencentLocationManager.getInstance(context);
        // Results from this path are GCJ-02 coordinates, unlike the platform fixes LocationHelper
        // stores.
        locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);

        TencentLocationRequest request = TencentLocationRequest.create()
                .setRequestLevel(requestLevel);
        locationManager.requestLocationUpdates(request, this);
    }

    public void stopLocating() {
        Context context = StorageConfig.getInstance().getContext();
        TencentLocationManager.getInstance(context).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Removing updates before handling the result limits each startLocating call to one
        // delivered fix.
        stopLocating();

        if (error == TencentLocation.ERROR_OK) {
            try {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                String city = location.getCity();

                LocationStore.getInstance().setLatitude(String.valueOf(latitude));
                LocationStore.getInstance().setLongitude(String.valueOf(longitude));
                LocationStore.getInstance().setCity(city);
                if (callback != null) callback.onSuccess();
            } catch (Exception ex) {
                clearLocation();
            }
        } else {
            clearLocation();
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }

    /**
     * After this, results still update LocationStore but notify no one.
     */
    public void clearCallback() {
        this.callback = null;
    }
}
