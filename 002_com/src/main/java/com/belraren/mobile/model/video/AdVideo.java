/*
 * Ad settings attached to a video: button text, colours, a link for each platform, a button timing
 * and a link type.
 */
package com.belraren.mobile.model.video;

import java.io.Serializable;

public class AdVideo implements Serializable {
    public String id;
    public String button_text;
    public String weak_button_opacity_hex;
    public String weak_button_color;
    public String strong_button_color;
    public LinkInfo button_link;

    public long button_trans_second;
    public int button_link_type;

    /**
     * Non-static inner class that is also Serializable; the field names Android and IOS are
     * written exactly as their JSON keys.
     */
    public class LinkInfo implements Serializable {
        public String Android;
        public String IOS;
    }
}
