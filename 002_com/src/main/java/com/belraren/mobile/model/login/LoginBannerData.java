/*
 * Keeps the banner list behind a getter and a setter. Each BannerData carries image, link, topic
 * and placement fields, and the LOCATION constants name the values 1 to 5 for its location field.
 */
package com.belraren.mobile.model.login;

import java.util.List;

public class LoginBannerData {

    private List<BannerData> banner;

    public List<BannerData> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerData> banner) {
        this.banner = banner;
    }

    /**
     * update_time is a string while create_time is an int, so the two timestamps need different
     * parsing.
     */
    public static class BannerData {
        public static final int LOCATION_NAV_TOP = 1;
        public static final int LOCATION_TOPIC_MID = 2;
        public static final int LOCATION_NEW_NAV_TOP = 3;
        public static final int LOCATION_NEW_DISCOVERY = 4;
        public static final int LOCATION_HOME = 5;

        public String image;
        public String url;
        public String description;
        public int id;
        public int location;
        public int sub_location;
        public int topic_id;
        public int status;
        public int deleted;
        public String update_time;
        public int create_time;
        public int task_relative;
    }
}
