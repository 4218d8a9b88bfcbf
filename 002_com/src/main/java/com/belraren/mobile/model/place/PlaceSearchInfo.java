/*
 * Wraps a list of places; getPlaces hands back that same list reference, not a copy.
 */
package com.belraren.mobile.model.place;

import java.util.List;

public class PlaceSearchInfo {
    public List<PlaceInfo> places;

    public List<PlaceInfo> getPlaces() {
        return places;
    }
}
