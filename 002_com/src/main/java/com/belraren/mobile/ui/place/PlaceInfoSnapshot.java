/*
 * Subclass of PlaceInfo that adds only a fixed serialVersionUID.
 */
package com.belraren.mobile.ui.place;

import com.belraren.mobile.model.place.PlaceInfo;

/*package*/class PlaceInfoSnapshot extends PlaceInfo{
    private static final long serialVersionUID = -7814246783657596284L;
}
