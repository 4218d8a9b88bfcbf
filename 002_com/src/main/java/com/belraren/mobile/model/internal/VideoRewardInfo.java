/*
 * Groups reward data for a video: today's reward amount, the reward limit and daily limit, and a
 * list of configured amounts, plus nested author statistics, tag scoring and upload details. Most
 * figures in the nested types arrive as strings, so callers must parse them before doing
 * arithmetic.
 */
package com.belraren.mobile.model.internal;

import java.util.List;

public class VideoRewardInfo {

    public double reward_amount_of_today;
    public double reward_limit;
    public double reward_daily_limit;
    public List<Double> reward_config;

    public AuthorInfo author_info;
    public TagInfo tag_info;
    public UploadInfo upload_info;

    public static class AuthorInfo {
        public String recording_count;
        public String contract_amount;
        public String rewarded_amount;
        public String rewarded_count;
        public String level_1_count;
        public String comments_count;
        public String last_login;
        public boolean is_signing_user;
    }

    public static class TagInfo {
        public List<String> tags;
        public String level;
        public String current_score;
        public String reward_times;
        public String reward_amount;
    }

    public static class UploadInfo {
        public String upload_from;
        public String upload_by;
        public String upload_time;
    }

}
