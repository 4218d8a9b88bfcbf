/*
 * Plain public-field holders for the discovery hot boards: main boards carrying video recordings,
 * sub boards and a user list carrying PopularItem entries, typed web links, and a reward link.
 * DiscoveryInfo reads these lists and turns them into display rows.
 */
package com.belraren.mobile.model.discovery;

import java.io.Serializable;
import java.util.List;

public class DiscoveryHotBoards {
    public List<MainBoardItem> main_board;
    public List<SubBoardItem> sub_board;
    /**
     * Ranked users; DiscoveryInfo.convertUserRankList numbers them in list order and splits them
     * into top three and the rest.
     */
    public List<PopularItem> user;
    /**
     * Matched by board_type: "user" yields the see-more link, while "music" and "faceu" feed the
     * effect rank row.
     */
    public List<H5Links> h5_links;
    /**
     * Supplies url and title for the user rank row built by convertUserRank.
     */
    public RewardLink top_user_reward_h5_url;

    public static class HotVideoItem implements Serializable {
        public long recording_id;
        public String user_id;
        public String nick_name;
        public String avatar;
        public String static_cover;
        public String dynamic_cover;
        public String description;
        public String subtitle_info;
        public String tag_image;
        public String type_image;
        public int rank;
        public String rank_diff;
        public long hot_diff;
    }

    public static class MainBoardItem {
        public String name;
        public String url;
        public String board_type;
        public String tag_text_color;
        public List<HotVideoItem> recordings;
    }

    public static class SubBoardItem {
        public String name;
        public String url;
        public String board_type;
        public List<PopularItem> recordings;
    }

    public static class H5Links {
        public String board_type;
        public String description;
        public String url;
    }

    public static class RewardLink {
        public String url;
        public String description;
    }
}
