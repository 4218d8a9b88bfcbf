/*
 * Holds a place's name and id, plus a Pivot that pairs a place id with a recording id.
 */
package com.belraren.mobile.model.place;

import java.io.Serializable;

public class CheckInPlaceInfo implements Serializable {
    public String name;
    public String place_id;
    public Pivot pivot;

    public class Pivot implements Serializable {
        public String place_id;
        public String recording_id;
    }

}
