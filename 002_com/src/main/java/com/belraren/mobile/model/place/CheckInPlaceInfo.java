package com.belraren.mobile.model.place;

public class CheckInPlaceInfo {
    public String name;
    public String place_id;
    public Pivot pivot;

    /**
     * Non-static inner class, so each Pivot needs an enclosing CheckInPlaceInfo.
     */
    public class Pivot{
        public String place_id;
        public String recording_id;
    }

}
