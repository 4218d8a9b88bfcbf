/*
 * Wraps a list of PlaceInfo collections and a has_more flag for further results.
 */
package com.belraren.mobile.model.place;

import java.util.List;

public class PlaceCollectionInfo {
    public List<PlaceInfo> collections;
    public boolean has_more;
}
