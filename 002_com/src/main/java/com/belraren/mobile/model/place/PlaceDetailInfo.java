/*
 * Extends PlaceInfo with a banner list and a collected flag, and keeps its own serialization
 * version id.
 */
package com.belraren.mobile.model.place;

import java.util.List;

public class PlaceDetailInfo extends PlaceInfo {

    private static final long serialVersionUID = 2127689905299446949L;
    public List<PlaceBanner> banners;
    public boolean collected;
}
