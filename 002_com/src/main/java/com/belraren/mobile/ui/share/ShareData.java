/*
 * A plain holder of share content, which ShareHelper reads and partly overwrites.
 */
package com.belraren.mobile.ui.share;

public class ShareData {

    public String title;
    public String description;
    public String imageUrl;
    public String linkUrl;
    public long timestamp;
    public String shareId;

}
