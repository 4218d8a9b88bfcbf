/*
 * Banner payload: a type and a list of ads, each with images at three densities, a link, a
 * description, and start and end times.
 */
package com.belraren.mobile.model.task;

import java.util.List;

public class BannerInfo {
    public int type;
    public List<Advertising> advertising;

    public static class Advertising {
        public long id;
        public String image;
        public String image_2x;
        public String image_3x;
        public String url;
        public String description;
        public long start_time;
        public long end_time;
        public int type;
    }
}
