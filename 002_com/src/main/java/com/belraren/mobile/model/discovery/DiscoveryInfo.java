/*
 * Converts discovery response data (topics, banners, hot boards) into DiscoveryItem rows, each
 * tagged with an integer type code and a data payload. convertDiscoveryDataList calls the other
 * converters in a fixed order, and offset 1 adds the search bar, hot topics, hot videos and the
 * hot spot title. convertUserRankList works separately and, as a side effect, stores moreRankItem
 * and subRankList, which getMorenRankItem and getSubRankList return afterwards. Until it runs with
 * at least six users, those getters return null. Two sources lie outside the response:
 * convertHotSpotData queries the local video database, and convertHotTopic reads cached trend
 * data.
 */
package com.belraren.mobile.model.discovery;

import android.util.ArrayMap;

import com.belraren.mobile.database.VideoDatabase;
import com.belraren.mobile.model.search.TrendInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.discovery.item.DiscoveryItem;
import com.belraren.mobile.ui.discovery.item.TitleItem;
import com.belraren.mobile.ui.discovery.item.EffectRankItem;
import com.belraren.mobile.ui.discovery.item.UserAvatarListItem;
import com.belraren.mobile.ui.discovery.item.SeeMoreLinkItem;
import com.belraren.shortvideo.R;

import lib.base.core.app.AppContext;
import lib.base.core.cache.DataCache;
import app.log.StringUtils;
import lib.base.common.utils.RankFormatter;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryInfo {
    public List<DiscoveryTopics> topics;
    public List<BannerItem> banners_of_hash_tag; // 话题下列表页，话题的banners
    public List<BannerItem> banners;
    public DiscoveryHotBoards hot_boards;
    public String page_description;
    public boolean first_day_of_month;
    public boolean has_more;


    /**
     * Avatar row for users four to six. It is assigned only by convertUserRankList when six or
     * more users exist.
     */
    public DiscoveryItem moreRankItem;
    /**
     * Rows for users ranked four to at most ten, filled by convertUserRankList.
     */
    public List<DiscoveryItem> subRankList;


    /**
     * Returns null when there are no topics. Otherwise the list may begin with a hashtag banner
     * row (type 1), followed by one type-10 row for each topic that has recordings.
     */
    public List<DiscoveryItem> convertHotSpotData() {
        if (StringUtils.isEmpty(topics)) return null;

        List<DiscoveryItem> itemList = new ArrayList<>();

        if (!StringUtils.isEmpty(banners_of_hash_tag)) {
            // 话题banner
            DiscoveryItem bannerItem = new DiscoveryItem();
            bannerItem.type = 1;
            bannerItem.data = this.banners_of_hash_tag;
            itemList.add(bannerItem);
        }

        // 增加热点话题列表
        for (DiscoveryTopics item : topics) {
            if (StringUtils.isEmpty(item.recordings_info)) continue;

            DiscoveryItem hotSpotItem = new DiscoveryItem();
            // The first recording is the default, kept when every recording is already in the
            // database; in that case position is not assigned here.
            VideoInfo videoInfo = item.recordings_info.get(0);

            int size = item.recordings_info.size();
            for (int i = 0; i < size; i++) {
                VideoInfo tempVideoInfo = item.recordings_info.get(i);

                // Searches for the first recording missing from the local recording table.
                // Example: for A, B, C where only A is stored, B is chosen and position becomes 1.
                VideoInfo dbHistoryVideo = VideoDatabase.getInstance().getRecordingDao().findById(tempVideoInfo.recording_id);
                if (dbHistoryVideo == null) {
                    // 取第一个没有看过的video，都看过则默认第一个
                    videoInfo = tempVideoInfo;
                    hotSpotItem.position = i;
                    break;
                }
            }

            hotSpotItem.data = videoInfo;
            // Writes the topic info onto the chosen VideoInfo object itself, so the object inside
            // topics changes too.
            videoInfo.topic_info = item.topic_info;
            hotSpotItem.type = 10;
            itemList.add(hotSpotItem);
        }

        return itemList;
    }

    /**
     * 发现页排行榜展开列表数据
     */
    public List<DiscoveryItem> getSubRankList() {
        return subRankList;
    }

    /**
     * Search bar row, type 7, with no payload.
     */
    public DiscoveryItem addSearchBarData() {
        DiscoveryItem searchBarItem = new DiscoveryItem();
        searchBarItem.type = 7;

        return searchBarItem;
    }


    /**
     * Title row of type 12. It uses page_description when that is non-empty, otherwise the
     * discovery_hot_spot string.
     */
    public DiscoveryItem convertHotSpotTitle() {
        TitleItem titleItem = new TitleItem();

        if (!StringUtils.isEmpty(this.page_description)) {
            titleItem.text = this.page_description;
        } else {
            titleItem.text = AppContext.getInstance().getContext().getString(R.string.discovery_hot_spot);
        }

        DiscoveryItem discoveryItem = new DiscoveryItem();
        discoveryItem.type = 12;
        discoveryItem.data = titleItem;

        return discoveryItem;
    }

    /**
     * 影响力排行榜：不少于6人时只返回前三名，其余的放入subRankList
     */
    public List<DiscoveryItem> convertUserRankList() {
        // Returns an empty list when hot_boards is absent, has no users, or has no h5 links. This
        // means users without any links produce no rows.
        List<DiscoveryItem> subUserList = new ArrayList<>();
        if (hot_boards == null
                || StringUtils.isEmpty(hot_boards.user)
                || StringUtils.isEmpty(hot_boards.h5_links)) {
            return subUserList;
        }

        DiscoveryHotBoards.H5Links userRankH5Link = null;

        //排行榜链接
        for (DiscoveryHotBoards.H5Links link : hot_boards.h5_links) {
            // Takes the first link whose board_type is "user"; any later ones are ignored.
            if (link.board_type.equals("user")) { //排行榜
                userRankH5Link = link;
                break;
            }
        }

        // When found, the see-more row (type 2) is placed first in the result.
        if (userRankH5Link != null) {
            SeeMoreLinkItem linkItem = new SeeMoreLinkItem();
            linkItem.boardType = userRankH5Link.board_type;
            linkItem.description = userRankH5Link.description;
            linkItem.url = userRankH5Link.url;
            linkItem.text = AppContext.getInstance().getContext().getString(R.string.discovery_see_more_boys_girls);

            DiscoveryItem discoveryItem = new DiscoveryItem();
            discoveryItem.data = linkItem;
            discoveryItem.type = 2;

            subUserList.add(discoveryItem);
        }

        List<DiscoveryItem> rankList = new ArrayList<>();

        int position = 0;
        for (PopularItem item : hot_boards.user) {
            DiscoveryItem discoveryItem = new DiscoveryItem();
            // Position counts from 1 and overwrites each PopularItem.rank. It is padded to two
            // digits up to 9, so 1 gives "01" and 12 gives "12".
            position++;

            if (position <= 9) {
                item.rank = "0" + position;
            } else {
                item.rank = String.valueOf(position);
            }
            discoveryItem.data = item;
            discoveryItem.type = 9;
            rankList.add(discoveryItem);
        }

        // With six or more users, only the top three are returned, followed by an avatar row.
        // Example with 8 users: link, users 1 to 3, and an avatar row for users 4 to 6, while
        // subRankList holds users 4 to 8.
        if (rankList.size() >= 6) {
            final int ROOT_USER_COUNT = 3;
            subUserList.addAll(rankList.subList(0, 3));
            subRankList = new ArrayList<>();

            // subList(3, 10) caps the expanded list at seven users, covering ranks four through
            // ten.
            if (rankList.size() > 10) {
                subRankList.addAll(rankList.subList(3, 10));
            } else {
                subRankList.addAll(rankList.subList(3, rankList.size()));
            }

            UserAvatarListItem userAvatarListItem = new UserAvatarListItem();
            // Reads indices 3 to 5 straight from hot_boards.user; the size check above guarantees
            // they exist.
            for (int i = ROOT_USER_COUNT; i <= 5; i++) {
                userAvatarListItem.avatars.add(hot_boards.user.get(i).avatar);
                userAvatarListItem.userIds.add(hot_boards.user.get(i).user_id);
            }

            DiscoveryItem avatarRowItem = new DiscoveryItem();
            avatarRowItem.data = userAvatarListItem;
            avatarRowItem.type = 13;
            subUserList.add(avatarRowItem);

            moreRankItem = avatarRowItem;
        } else {
            // With fewer than six users all rows are returned, and subRankList and moreRankItem
            // are not assigned.
            subUserList.addAll(rankList);
        }

        return subUserList;
    }

    public DiscoveryItem getMorenRankItem() {
        return moreRankItem;
    }

    /**
     * Builds one single-entry map per sub board, keyed by the board name, whose value is that
     * board's recordings as type-9 rows carrying the board title and url. Null boards are skipped,
     * and boards yielding no rows add no map.
     */
    public List<ArrayMap<String, List<DiscoveryItem>>> convertStarList() {
        List<ArrayMap<String, List<DiscoveryItem>>> starLists = new ArrayList<>();
        if (hot_boards == null
                || StringUtils.isEmpty(hot_boards.sub_board))
            return starLists;

        for (int index = 0; index < hot_boards.sub_board.size(); index++) {

            List<DiscoveryItem> starList = new ArrayList<>();
            ArrayMap<String, List<DiscoveryItem>> arrayMap = new ArrayMap<>();
            DiscoveryHotBoards.SubBoardItem item = hot_boards.sub_board.get(index);
            if (item == null) continue;

            int position = 0;
            for (PopularItem popularItem : item.recordings) {
                DiscoveryItem discoveryItem = new DiscoveryItem();
                position++;
                // Position starts at 1 for each board and is formatted by RankFormatter into
                // PopularItem.rank.
                popularItem.rank = RankFormatter.format(position);

                discoveryItem.title = item.name;
                discoveryItem.data = popularItem;
                discoveryItem.type = 9;
                discoveryItem.url = hot_boards.sub_board.get(index).url;
                starList.add(discoveryItem);
            }
            if (!StringUtils.isEmpty(starList)) {
                arrayMap.put(hot_boards.sub_board.get(index).name, starList);
                starLists.add(arrayMap);
            }
        }
        return starLists;
    }


    /**
     * Null when there are no banners; otherwise a single type-1 row holding the whole banner list.
     */
    public DiscoveryItem convertBanner() {
        if (StringUtils.isEmpty(banners)) {
            return null;
        }
        DiscoveryItem bannerItem = new DiscoveryItem();
        bannerItem.type = 1;
        bannerItem.data = this.banners;

        return bannerItem;
    }

    /**
     * Order of rows: search bar, hot topic title and rows, banner, hot videos, effect rank, user
     * rank, hot spot title, hot spot rows. Only offset 1 gets the search bar, hot topics, hot
     * videos and the hot spot title, while any offset still gets the banner, effect rank, user
     * rank and hot spot rows.
     */
    public List<DiscoveryItem> convertDiscoveryDataList(int offset){
        List<DiscoveryItem> itemList = new ArrayList<>();

        // Compared against exactly 1, so any other value, including 0, skips these sections.
        if (offset == 1) { // search bar only for offset 1
            itemList.add(addSearchBarData());
        }

        if (offset == 1) { // hot topic only for offset 1
            List<DiscoveryItem> hotTopicList = convertHotTopic();
            if (!StringUtils.isEmpty(hotTopicList)) {
                itemList.add(convertHotTopicTitle());
                itemList.addAll(hotTopicList);
            }
        }


        DiscoveryItem bannerItem = convertBanner();
        if (bannerItem != null) {
            itemList.add(bannerItem);
        }

        if (offset == 1) { // hot video only for offset 1
            List<DiscoveryItem> hotVideoList = convertHotVideos();
            if (!StringUtils.isEmpty(hotVideoList)) {
                itemList.addAll(hotVideoList);
            }
        }

        // show music and face effect rank
        DiscoveryItem effectRankItem = convertMusicSpecialEffectRankList();
        if (effectRankItem != null) {
            itemList.add(effectRankItem);
        }

        DiscoveryItem userRankItem = convertUserRank();
        if (userRankItem != null) {
            itemList.add(userRankItem);
        }

        List<DiscoveryItem> hotSpotList = convertHotSpotData();
        if (!StringUtils.isEmpty(hotSpotList)) {

            if (offset == 1) {
                itemList.add(convertHotSpotTitle());
            }

            itemList.addAll(hotSpotList);
        }

        return itemList;
    }

    /**
     * Title row of type 12 using the search_trend string.
     */
    public DiscoveryItem convertHotTopicTitle() {
        TitleItem titleItem = new TitleItem();
        titleItem.text = AppContext.getInstance().getContext().getString(R.string.search_trend);

        DiscoveryItem discoveryItem = new DiscoveryItem();
        discoveryItem.type = 12;
        discoveryItem.data = titleItem;

        return discoveryItem;
    }

    /**
     * Reads the TrendInfo cached under "hot_topic" and returns null if it is absent or has no
     * results. Results are split into rows of two, so five results give [0,1], [2,3], [4] as three
     * type-17 rows.
     */
    public List<DiscoveryItem> convertHotTopic() {
        TrendInfo  info = (TrendInfo) DataCache.getInstance().get("hot_topic", TrendInfo.class);
        if (info == null) return null;

        List<TrendInfo.TrendResultInfo> topics = info.results;
        if (topics == null) return null;

        final int column = 2;
        List<List<TrendInfo.TrendResultInfo>> groupList = new ArrayList<>();
        List<DiscoveryItem> discoveryItemList = new ArrayList<>();

        for(int i =0; i < topics.size();) {
            // The loop header has no increment; the assignment i = i + column inside Math.min
            // advances i. Each group is a subList view of info.results.
            groupList.add(topics.subList(i, Math.min(i = i + column, topics.size())));
        }

        for (List<TrendInfo.TrendResultInfo> items : groupList) {
            DiscoveryItem discoveryItem = new DiscoveryItem();
            discoveryItem.data = items;
            discoveryItem.type = 17;

            discoveryItemList.add(discoveryItem);
        }

        return discoveryItemList;
    }

    /**
     * Returns a type-15 row whenever sub boards exist, even without a reward link. In that case
     * url and title are left unset.
     */
    public DiscoveryItem convertUserRank() {
        if (hot_boards == null || StringUtils.isEmpty(hot_boards.sub_board)) {
            return null;
        }
        DiscoveryItem rankItem = new DiscoveryItem();
        rankItem.type = 15;

        DiscoveryHotBoards.RewardLink popularRewardLink = hot_boards.top_user_reward_h5_url;
        if (popularRewardLink != null) {
            rankItem.url = popularRewardLink.url;
            rankItem.title = popularRewardLink.description;
        }

        return rankItem;
    }

    /**
     * All non-empty main boards are collected into one type-14 section. Each board becomes a
     * type-14 item in a single-entry map keyed by its name. The result is an empty list, not null,
     * when nothing qualifies.
     */
    public List<DiscoveryItem> convertHotVideos() {
        List<DiscoveryItem> itemList = new ArrayList<>();
        if (hot_boards == null || StringUtils.isEmpty(hot_boards.main_board)) {
            return itemList;
        }

        List<ArrayMap<String, DiscoveryItem>> listArrayMaps = new ArrayList<>();

        for (DiscoveryHotBoards.MainBoardItem item : hot_boards.main_board) {
            if (StringUtils.isEmpty(item.recordings)) continue;

            ArrayMap<String, DiscoveryItem> arrayMap = new ArrayMap<>();
            DiscoveryItem discoveryItem = new DiscoveryItem();
            discoveryItem.type = 14;
            discoveryItem.title = item.name;
            discoveryItem.url = item.url;
            discoveryItem.boardType = item.board_type;
            discoveryItem.tagTextColor = item.tag_text_color;
            discoveryItem.data = item.recordings;
            arrayMap.put(discoveryItem.title, discoveryItem);
            listArrayMaps.add(arrayMap);

        }

        if (!StringUtils.isEmpty(listArrayMaps)) {
            DiscoveryItem itemSection = new DiscoveryItem();
            itemSection.type = 14;
            itemSection.data = listArrayMaps;
            itemList.add(itemSection);
        }

        return itemList;
    }

    /**
     * Merges the "music" and "faceu" links into one EffectRankItem, created at the first match. A
     * later link of the same type overwrites earlier values. Returns null when neither type is
     * present; otherwise the item is wrapped as a type-11 row.
     */
    public  DiscoveryItem convertMusicSpecialEffectRankList() {
        if (hot_boards == null || StringUtils.isEmpty(hot_boards.h5_links)) {
            return null;
        }

        EffectRankItem rankItem = null;
        for (DiscoveryHotBoards.H5Links item : hot_boards.h5_links) {
            if (item.board_type.equals("music")) {
                rankItem = rankItem == null ? new EffectRankItem() : rankItem;
                rankItem.musicTitle = item.description;
                rankItem.musicUrl = item.url;
                rankItem.musicType = item.board_type;
            } else if (item.board_type.equals("faceu")) {
                rankItem = rankItem == null ? new EffectRankItem() : rankItem;
                rankItem.faceuTitle = item.description;
                rankItem.faceuUrl = item.url;
                rankItem.faceuType = item.board_type;
            }

        }
        if (rankItem == null) return null;

        DiscoveryItem itemSection = new DiscoveryItem();
        itemSection.data = rankItem;
        itemSection.type = 11;
        return itemSection;
    }

}
