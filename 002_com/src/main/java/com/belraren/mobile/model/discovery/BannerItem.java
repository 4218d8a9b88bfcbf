/*
 * Plain record of a banner's image, target url, description and id.
 */
package com.belraren.mobile.model.discovery;

public class BannerItem {
    public String image;
    public String url;
    public String description;
    public int id;
}
