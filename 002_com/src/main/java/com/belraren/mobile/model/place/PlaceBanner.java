/*
 * Serializable banner entry holding an image and a url; PlaceDetailInfo keeps a list of these.
 */
package com.belraren.mobile.model.place;

import java.io.Serializable;

public class PlaceBanner implements Serializable {

    private static final long serialVersionUID = -1728299822277932696L;
    public String image;
    public String url;


}
