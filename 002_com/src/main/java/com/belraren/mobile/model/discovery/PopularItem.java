/*
 * Holds a ranked user entry with avatar, follow state and newest videos; DiscoveryInfo overwrites
 * rank with the formatted list position, such as "01".
 */
package com.belraren.mobile.model.discovery;

import java.util.List;

public class PopularItem {
    public String user_id;
    public String nick_name;
    public String avatar;
    public String rank;
    public int rank_diff;
    public long effect;

    public String type_image;
    public boolean followed;
    public List<NewestVideo> newest;

    public static class NewestVideo {
        public String recording_id;
        public String static_cover;
        public String dynamic_cover;
    }

}
