/*
 * Holds the latest latitude, longitude and city as strings in one lazily created instance shared
 * by LocationHelper and TencentLocationTracker, plus a separate static color that starts at
 * "#ffffff".
 */
package app.location;

import android.text.TextUtils;

public class LocationStore {
    private static final String DEFAULT_COLOR = "#ffffff";
    private String latitude;
    private String longitude;
    private String city;
    private static String cachedValue;

    public static LocationStore getInstance() {
        return InstanceHolder.instance;
    }

    private static final String TAG = "LocationInfo";

    private static String color = DEFAULT_COLOR;

    public static String getColor() {
        return color;
    }

    public static void setColor(String color) {
        LocationStore.color = color;
    }

    public static void resetColor() {
        LocationStore.color = DEFAULT_COLOR;
    }

    /**
     * Getters return "" for null, so an unset value and one cleared to "" read the same.
     */
    public String getLatitude() {
        return (this.latitude == null) ? "" : this.latitude;
    }

    public String getLongitude() {
        return (this.longitude == null) ? "" : this.longitude;
    }

    public String getCity() {
        return (this.city == null) ? "" : this.city;
    }

    public void setLatitude(String lat) {
        this.latitude = lat;
    }

    public void setLongitude(String lng) {
        this.longitude = lng;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * True only when both coordinates are non-empty; after the tracker clears them to "" it
     * returns false.
     */
    public boolean hasCoordinates() {
        return !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude);
    }

    /**
     * The holder defers creating the instance until getInstance first runs.
     */
    private static class InstanceHolder {
        private static final LocationStore instance = new LocationStore();
    }
}
