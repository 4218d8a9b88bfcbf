/*
 * Finds the device's position and a region name for it, stores them in LocationStore and reports
 * through LocationCallback. requestLocation checks permission, then either hands off to
 * TencentLocationTracker or reads a last known GPS or network fix via requestProviderLocation,
 * whose saveLocation fills the shared latitude and longitude fields. A background thread then
 * reverse geocodes those fields and stores the admin area as the city. The needsLocate flag
 * carries state between calls: after a failed lookup it stays false, so later calls go straight to
 * the tracker until forceUpdate is passed.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.config.StorageConfig;
import app.util.GooglePlayServicesHelper;

import java.util.List;
import java.util.Locale;

public class LocationHelper {
    private final String TAG = LocationHelper.class.getSimpleName();

    /**
     * True lets the next request try the platform providers; cleared on fallback or failure, set
     * again by a successful geocode or by forceUpdate.
     */
    private boolean needsLocate = true;
    private LocationManager locationManager;
    private Context context;
    /**
     * Last coordinates written by saveLocation; the geocoding thread reads these fields rather
     * than a fix passed to it.
     */
    private double latitude;
    private double longitude;

    private static LocationHelper sInstance;

    // 實现Location的监听
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "set up GPS location");
            // Unregistering after saving makes this a one-shot update, so a fix arriving after
            // requestProviderLocation returned true refreshes the coordinates once.
            saveLocation(location);
            locationManager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LocationHelper();
        }
        return sInstance;
    }

    public interface LocationCallback {
        void onSuccess();

        void onError(String message);
    }

    private boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only a default locale country of "CN" yields true; "TW" and every other country code return
     * false.
     */
    private boolean isInChina() {
        String country = Locale.getDefault().getCountry();

        if (country.equals("CN")) {
            return true;
        }

        if (country.equals("TW")) {
            return false;
        }

        return false;
    }

    /**
     * Results arrive asynchronously, either through the tracker or through callbacks invoked on a
     * new background thread, not the caller's thread. A null context ends the call without
     * invoking the callback.
     */
    public void requestLocation(final LocationCallback callback, boolean forceUpdate) {
        context = StorageConfig.getInstance().getContext();
        if (context == null) {
            return;
        }

        // permission check
        if (!hasLocationPermission(context)) {
            if (callback != null) callback.onError("");
            return;
        }

        if (forceUpdate) {
            needsLocate = true;
        }

        // Example: with Play services missing and country CN the tracker is used whatever
        // needsLocate holds; with Play services present but needsLocate false from an earlier
        // failure, it is used too.
        if (shouldUseTencentLocation(context) || !needsLocate) {
            needsLocate = false;
            TencentLocationTracker.getInstance().startLocating(callback);
            return;
        }

        // False means neither GPS nor network had a cached fix; true means latitude and longitude
        // are already set for the geocoder below.
        if (!requestProviderLocation(context)) {
            needsLocate = false;
            TencentLocationTracker.getInstance().startLocating(callback);
            return;
        }

        // getFromLocation blocks while it looks up the address, so it runs off the calling thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    // An empty or null result is reported through onError, like a failed lookup.
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        String locality = address.getAdminArea();
                        LocationStore.getInstance().setCity(locality);
                        needsLocate = true;
                        if (callback != null) {
                            callback.onSuccess();
                            Log.d(TAG, String.format("location = %s", locality));
                        }
                    } else {
                        needsLocate = false;
                        if (callback != null) callback.onError("No address found");
                    }
                } catch (Exception ex) {
                    needsLocate = false;
                    if (callback != null) callback.onError(ex.getMessage());
                }
            }
        }.start();
    }

    /**
     * The tracker is chosen only when GooglePlayServicesHelper reports Play services unavailable
     * and isInChina is true.
     */
    public boolean shouldUseTencentLocation(Context context) {
        boolean cannotUseGooglePlayService = !GooglePlayServicesHelper.isPlayServicesAvailable(context);
        return cannotUseGooglePlayService && isInChina();
    }

    /**
     * Returns true only when a last known fix exists, trying GPS before network; in that case the
     * listener stays registered (50000 ms interval, 0 m distance), otherwise it is removed.
     */
    public boolean requestProviderLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;

        List<String> providers = locationManager.getAllProviders();
        if (providers == null) {
            return false;
        }

        Location location;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50000, 0, locationListener);
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    Log.d(TAG, "set up GPS location by GPS provider");
                    saveLocation(location);
                    return true;
                }
                locationManager.removeUpdates(locationListener);
            }

            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 50000, 0, locationListener);
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    Log.d(TAG, "set up GPS location by Network provider");
                    saveLocation(location);
                    return true;
                }
                locationManager.removeUpdates(locationListener);
            }
        }

        return false;
    }

    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Copies any non-null fix into the fields, but writes LocationStore only when both coordinates
     * are nonzero; e.g. (31.2, 0.0) updates the fields while LocationStore keeps its previous
     * values.
     */
    private void saveLocation(Location location) {
        Log.d(TAG, String.format("setLatAndLng(%s|%s)",
                (location != null) ? location.getLatitude() : "null",
                (location != null) ? location.getLongitude() : "null")
        );

        if (location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();

            if (Math.abs(latitude) > 0.0 && Math.abs(longitude) > 0.0) {
                LocationStore.getInstance().setLatitude(String.valueOf(latitude));
                LocationStore.getInstance().setLongitude(String.valueOf(longitude));
            }
        }
    }
}
