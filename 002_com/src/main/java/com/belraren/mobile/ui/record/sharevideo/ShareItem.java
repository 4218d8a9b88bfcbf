/*
 * Pairs an icon resource with the share type that ShareAdapter uses for label and target.
 */
package com.belraren.mobile.ui.record.sharevideo;

public class ShareItem {

    public int iconRes;
    public int shareType;

    public ShareItem(int icon, int shareType) {
        this.iconRes = icon;
        this.shareType = shareType;
    }

}
