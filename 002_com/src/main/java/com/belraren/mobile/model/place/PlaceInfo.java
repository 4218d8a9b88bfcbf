/*
 * Serializable place record holding lat/lng coordinates as doubles, city, id, vicinity and name, a
 * nested DistanceInfo, a video count, a query string, and a map image and map url.
 */
package com.belraren.mobile.model.place;

import java.io.Serializable;

public class PlaceInfo implements Serializable {
    private static final long serialVersionUID = 5996137551648195516L;
    public double lat;
    public double lng;
    public String city;
    public String place_id;
    public String vicinity;
    public String name;
    public DistanceInfo distance;
    public int videos;
    public String query;
    public String map_img;
    public String map_url;
}
