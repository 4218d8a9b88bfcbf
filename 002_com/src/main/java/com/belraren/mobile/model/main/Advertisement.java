package com.belraren.mobile.model.main;

import java.io.Serializable;
import java.util.List;

/**
 * Response of GET /advertising: the ads of one placement type (2 = splash). Same shape as
 * model.task.BannerInfo, plus the video, rank and ticket fields the splash and feed ads read.
 */
public class Advertisement {
    public int type;
    public List<AdvertiseInfo> advertising;

    public static class AdvertiseInfo implements Serializable {
        public int id;
        public String image;
        /**
         * Image variants by screen density, alongside the base image.
         */
        public String image_2x;
        public String image_3x;
        public String url;
        public String description;
        /**
         * Epoch seconds; the ad shows only strictly between the two.
         */
        public long start_time;
        public long end_time;
        public int type;
        /**
         * Set for video splash ads, which play through the proxy cache once preloaded.
         */
        public String video_url;
        public String rank;
        public String rank_hex;
        public String ticket;
        public String ticket_hex;
    }
}
