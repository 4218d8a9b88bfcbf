/*
 * Declares lowercase, underscore-separated strings held in public static fields, plus a nested
 * class of shorter parameter keys; no logic runs here, so the values matter only to the code that
 * reads them. The first segment of each value groups related entries (record, player, chat,
 * rocket, club, feed, my_info, mission28, location, property and others). Fields with one prefix
 * are scattered through the file, so find a group by searching for the value prefix rather than by
 * position. Some fields are final and some are not, and a few values appear under more than one
 * field name.
 */
package app.util;

/**
 * Every member is static, so callers read the fields through the class name and no instance is
 * ever needed. Renaming a field changes only Java references, while editing a value changes the
 * string that every reader gets.
 */
public class AnalyticsEvents {
    /**
     * A static final String with a literal initializer is a compile-time constant, so the Java
     * compiler copies its text into each class that references it. After editing a value here,
     * every referencing class must be recompiled or it keeps the old string. This holds for every
     * final field in this file.
     */
    public static final String playerRightNavClick = "player_right_nav_click";
    public static final String recordUiHair = "record_ui_hair";

    /**
     * One of three player entries about the right nav, alongside playerRightNavClick above and
     * playerOpenRightNav further down; the three values are distinct strings, so each reaches
     * readers as its own key.
     */
    public static final String playerSlideWithRightNav = "player_slide_with_right_nav";
    public static final String recordUiCountdown = "record_ui_countdown";

    public static final String chatStrangerClick = "chat_stranger_click";


    public static final String chatClubAssistantClick = "chat_club_assistant_click";

    /**
     * Holds the same text as the non-final locationTopMovieEvent further down. Equal string
     * literals are interned, so the two fields start as the same String object and both equals and
     * == between them are true until locationTopMovieEvent is reassigned. Code that receives only
     * the string cannot tell which field supplied it.
     */
    public static final String locationTopMovie = "location_topmovie";
    public static final String chatOfficialClick = "chat_official_click";

    public static final String recordPubUserSettingsShow = "record_pub_user_settings_show";

    /**
     * rankPlayerBottomNavClick further down holds this value with _click appended, so a startsWith
     * check against this value also accepts that one.
     */
    public static final String rankPlayerBottomNav = "rank_player_bottem_nav";

    public static final String chatMsgClick = "chat_msg_click";
    public static final String recordEditClip = "record_edit_clip";

    public static final String recordGuide = "record_guide";

    public static final String chatWarningFollowClick = "chat_warning_follow_click";
    public static final String recordEditNext = "record_edit_next";

    public static final String recordGuideSampleStart = "record_guide_sample_start";
    public static final String recordEditCover = "record_edit_cover";

    public static final String recordGuideMusicStart = "record_guide_music_start";

    public static final String recordEditCoverUse = "record_edit_cover_use";

    public static final String recordGuideMusicMoreStart = "record_guide_music_more_start";
    /**
     * Same text as locationFavoriteEvent further down, with the same interning and the same
     * inability to tell the two apart as the locationTopMovie pair.
     */
    public static final String locationFavorite = "location_favorite";

    public static final String recordUi15sShow = "record_ui_15s_show";

    public static final String recordUiSubtitleClick = "record_ui_subtitle_click";

    public static final String recordPubDraft = "record_pub_draft";

    public static final String recordUiProperty = "record_ui_property";
    public static final String recordPubUserSettingsClick = "record_pub_user_settings_click";
    public static final String recordPubFriend = "record_pub_friend";

    public static final String recordUiStickClick = "record_ui_stick_click";

    /**
     * Show and click entries come in pairs whose values differ only in the last segment: this one
     * and rocketLaunchButtonClick, shareAdShow and shareAdClick, propertyPanelAdShow and
     * propertyPanelAdClick, and rocketLaunchedPopupShow and rocketLaunchedPopupClick.
     */
    public static final String rocketLaunchButtonShow = "rocket_launch_button_show";
    public static final String myInfoSettingsNotifyChatFollow = "my_info_settings_notify_chat_follow";

    public static final String shareAdShow = "share_ad_show";
    public static final String recordPubWithClub = "record_pub_with_club";

    public static final String recordGuideMusicRecommendCrown = "record_guide_music_recommend_crown";

    public static final String rocketLotteryShow = "rocket_lottery_show";

    public static final String rocketLotteryResult = "rocket_lottery_result";

    public static final String registerSelectGenderShow = "register_select_gender_show";

    public static final String registerSelectGenderNext = "register_select_gender_next";

    public static final String propertyPanelHelpClick = "property_panel_help_click";

    public static final String propertyCollectionRecordClick = "property_collection_record_click";

    public static final String propertyCollectionShow = "property_collection_show";

    public static final String propertyPanelUse = "property_panel_use";

    public static final String propertyCollectionWatchTime = "property_collection_watchtime";

    public static final String propertyCollectionGuideLinkClick = "property_collection_guidelink_click";

    public static final String propertyPanelAdShow = "property_panel_ad_show";

    public static final String propertyPanelAdClick = "property_panel_ad_click";

    public static final String recordGuideMusicListCrown = "record_guide_music_list_crown";

    public static final String recordPubClub = "record_pub_club";

    public static final String recordGuideSampleNavbar = "record_guide_sample_navbar";

    public static final String locationRequestVideo= "location_request_video";

    public static final String recordPubAddChallenge = "record_pub_addchallenge";

    public static final String shareAdClick = "share_ad_click";

    /**
     * Each mission28_ entry here (rule, getreward, msgnotify, getreward_success_invite) has a
     * counterpart further down whose value is the same text with player_ in front. For example,
     * mission28_rule_click here pairs with player_mission28_rule_click in
     * playerMission28RuleClick; the two sets are separate keys.
     */
    public static final String mission28RuleClick = "mission28_rule_click";


    public static final String mission28GetRewardClick = "mission28_getreward_click";

    public static final String mission28MsgNotifyClick = "mission28_msgnotify_click";

    public static final String homePlayerShareClick = "home_player_share_click";

    public static final String rankPlayerBottomNavClick = "rank_player_bottem_nav_click";

    public static final String chatSettingMuteClick = "chat_setting_mute_click";

    public static final String mission28GetRewardSuccessInviteClick = "mission28_getreward_success_invite_click";

    public static final String missionNavGetCashLog = "mission_nav_getcash_log";

    public static final String commentFilter = "comment_filter";
    /**
     * The player_mission28 group also has show, icon_click and panel_close entries, and these have
     * no counterpart without the player_ prefix.
     */
    public static final String playerMission28Show = "player_mission28_show";

    /**
     * Prefixing with player_ again yields a separate key: player_property_collection_show does not
     * equal property_collection_show, held by propertyCollectionShow.
     */
    public static final String playerPropertyCollectionShow = "player_property_collection_show";

    public static final String playerPropertyCollectionClick = "player_property_collection_click";

    public static final String missionNavGetCash = "mission_nav_getcash";

    public static final String playerMission28GetRewardClick = "player_mission28_getreward_click";

    public static final String missionNavInvite = "mission_nav_invite";
    public static final String playerMission28RuleClick = "player_mission28_rule_click";

    public static final String playerMission28MsgNotifyClick = "player_mission28_msgnotify_click";

    public static final String missionNavWallet = "mission_nav_wallet";

    public static final String homePlayerCommentsPanelMore = "home_player_comments_panel_more";

    public static final String playerMission28IconClick = "player_mission28_icon_click";

    public static final String missionBannerClick = "mission_banner_click";


    public static final String commentsListPanelLike = "comments_list_panel_like";

    public static final String playerMission28PanelClose = "player_mission28_panel_close";

    public static final String commentRocketMsgLike = "comment_rocket_msg_like";

    public static final String playerMission28GetRewardSuccessInviteClick = "player_mission28_getreward_success_invite_click";

    /**
     * The feed_ entries from here through feedMusicClick form one contiguous run, but
     * feedRetryClick, feedShowTime and feedShow are declared much further down.
     */
    public static final String feedAvatarClick = "feed_avatar_click";

    public static final String feedNicknameClick = "feed_nickname_click";

    public static final String feedMoreClick = "feed_more_click";

    public static final String feedRocketClick = "feed_rocket_click";

    public static final String feedLikeClick = "feed_like_click";

    public static final String feedCommentClick = "feed_comment_click";

    public static final String feedShareClick = "feed_share_click";

    public static final String feedCommentNicknameClick = "feed_comment_nickname_click";

    public static final String feedCommentContentClick = "feed_comment_content_click";

    public static final String feedCommentAllClick = "feed_comment_all_click";

    public static final String feedCommentReplyClick = "feed_comment_reply_click";

    public static final String feedPlayerShow = "feed_player_show";

    public static final String feedPlayerClick = "feed_player_click";

    public static final String feedPlayerPlay = "feed_player_play";

    public static final String feedPlayerPause = "feed_player_pause";

    public static final String feedTopicClick = "feed_topic_click";

    public static final String feedFindVideoClick = "feed_findvideo_click";

    public static final String feedFindPeopleClick = "feed_findpeople_click";

    public static final String feedMusicClick = "feed_music_click";

    public static final String myInfoMsgButton = "my_info_msgbutton";

    public static final String myInfoSettingsOpenLike = "my_info_settings_openlike";

    public static final String myInfoMsgReplyPanelAvatar = "my_info_msg_reply_panel_avatar";

    public static final String myInfoMsgReplyPanelReplyButton = "my_info_msg_reply_panel_replybutton";

    public static final String tagVideoCollectionAvatarClick = "tag_video_collection_avatar_click";
    public static final String myInfoMsgReplyPanelMsg = "my_info_msg_reply_panel_msg";

    public static final String homePlayerPress = "home_player_press";
    public static final String homePlayerPressPanelSave = "home_player_press_panel_save";
    /**
     * Pairs with requestNotifyNoLoginOkClick, whose value is this one plus _ok_click;
     * requestNotifyWithFollow and requestNotifyWithFollowOkClick follow the same shape.
     */
    public static final String requestNotifyNoLogin= "request_notify_nologin";

    public static final String requestNotifyNoLoginOkClick= "request_notify_nologin_ok_click";
    public static final String homePlayerPressPanelDontLike = "home_player_press_panel_dontlike";

    public static final String homePlayerPressPanelDontLikeMovieType = "home_player_press_panel_dontlike_movietype";

    public static final String playerOpenRightNav = "player_open_right_nav";
    public static final String homePlayerPressPanelFavorite = "home_player_press_panel_favorite";

    public static final String homePlayerPressPanelDontLikeAuthor = "home_player_press_panel_dontlike_author";
    /**
     * Not final, so this is an ordinary mutable static: any class can assign a new string, and
     * every later read sees whatever was last assigned. It cannot be used as a switch case label
     * and is not inlined into callers. Reads and writes are neither volatile nor synchronized, so
     * an assignment made on one thread is not guaranteed to be seen on another. The same holds for
     * every field in this file declared without final.
     */
    public static String homePlayerTabRecommend = "home_player_tab_recommend";

    public static final String requestNotifyWithFollow = "request_notify_with_follow";

    public static final String requestNotifyWithFollowOkClick = "request_notify_with_follow_ok_click";

    /**
     * The location_request family spans locationRequest, this field, locationRequestFail and
     * locationRequestVideo, and only locationRequestVideo is final. A switch over these strings
     * can therefore name only locationRequestVideo as a constant label.
     */
    public static String locationRequestSuccess = "location_request_success";
    public static final String recordUiPropertyUse = "record_ui_property_use";

    public static final String popupForbiddenWordsTips = "popup_forbidden_words_tips";
    public static final String recordUiPropertyTab = "record_ui_property_tab";

    public static final String commentJalmeviaAvatarClick = "comment_jalmevia_avatar_click";

    public static final String clubItemClick = "club_item_click";

    public static final String clubCategoryClick = "club_category_click";

    public static final String commentJalmeviaPopupClick = "comment_jalmevia_popup_click";

    public static final String clubInviteShow = "club_invite_show";

    public static String homePlayerTabMyFollow = "home_player_tab_myfloow";

    public static final String clubInviteInvite = "club_invite_invite";

    public static final String clubHomePublishClick = "club_home_publish_click";

    public static String homeMsgButtonClick = "home_msgbutton_click";

    public static final String chatAssistantClick = "chat_assistant_click";

    public static String locationRequestFail = "location_request_fail";

    public static final String searchHotTagClick = "search_hottag_click";
    /**
     * The my_info_settings_notify_chat_ entries are this one, myInfoSettingsNotifyChatOfficial and
     * myInfoSettingsNotifyChatFollow near the top. myInfoSettingsChatRefuseStranger starts with
     * my_info_settings_chat_ instead, so a search for that shared prefix does not find it.
     */
    public static final String myInfoSettingsNotifyChatStranger = "my_info_settings_notify_chat_stranger";
    public static final String myInfoSettingsNotifyChatOfficial = "my_info_settings_notify_chat_official";
    public static final String myInfoSettingsChatRefuseStranger = "my_info_settings_chat_refuse_stranger";
    public static final String otherInfoChatClick = "other_info_chat_click";
    public static final String tapPublish = "tap_publish";
    public static final String rocketGuideShow = "rocket_guide_show";
    public static final String clubApprovalBlack = "club_approval_black";
    public static final String rocketGuideClose = "rocket_guide_close";
    public static final String playerLongMovieShow = "player_long_movie_show";
    public static final String playerLongMovieTagClick = "player_long_movie_tag_click";
    public static final String rocketLaunchButtonClick = "rocket_launch_button_click";
    public static final String rocketBindMobile = "rocket_bind_mobile";
    public static final String rocketBindMobileResult = "rocket_bind_mobile_result";
    public static final String rocketLaunchSuccess = "rocket_launch_success";
    public static final String loginSelectGenderLogout = "login_select_gender_logout";
    public static final String rocketLaunchedPopupClick = "roctet_launched_popup_click";
    public static final String rocketLotteryNoLoginClose = "rocket_lottery_nologin_close";
    public static final String rocketLotteryNoLoginGetReward = "rocket_lottery_nologin_getreward";
    public static final String clubHomeJoinClick = "club_home_join_click";
    public static final String rocketLotteryIconNoLoginClick = "rocket_lottery_icon_nologin_click";
    public static final String rocketLotteryNoLoginResult2 = "rocket_lottery_nologin_result2";
    public static final String tapMissionPop = "tap_mission_pop";
    public static final String tapEventTab = "tap_event_tab";

    /**
     * From here on most fields are non-final, with the consequences noted at
     * homePlayerTabRecommend. The final fields mixed in, such as tapCategoryTab,
     * myInfoRocketNumClick, missionLuckDo and the club_ entries, are the ones among them that a
     * switch can use as labels.
     */
    public static String watchTime = "watch_time";
    public static String showAd = "show_ad";
    public static String openVideoAdClick = "open_video_ad_click";
    public static String openVideoAdSkip = "open_video_ad_skip";
    public static String showIconAd = "show_icon_ad";
    public static String tapIconAd = "tap_icon_ad";
    public static String liveTagShow = "livetag_show";
    public static String liveTagClick = "livetag_click";
    public static String tapAd = "tap_ad";
    public static String tapSkipAd = "tap_skip_ad";
    public static String tapEditVideo = "tap_edit_video";
    public static String tapSelectMusic = "tap_select_music";
    public static String tapMusicCover = "tap_music_cover";
    public static String tapTopic = "tap_topic";
    public static String tapEffectsClick = "tap_effects_click";
    public static String tapEffectsUse = "tap_effects_use";
    public static String tapVolume = "tap_volume";
    public static String saveToDraft = "save_to_draft";
    public static String refreshVideoClip = "refresh_video_clip";
    public static String watchNextVideo = "watch_next_video";
    public static String watchPreviousVideo = "watch_previous_video";
    public static String shareVideoClip = "share_video_clip";
    /**
     * The value is the bare word download, without the video_clip wording of the field name;
     * reportVideoClip further down does the same with report.
     */
    public static String downloadVideoClip = "download";
    public static String pageHome = "page_home";
    public static String pageChallenge = "page_challenge";
    public static String pageTask = "page_task";
    public static String pageMe = "page_me";
    public static final String tapCategoryTab = "tap_category_tab";
    public static final String tapCategoryGroup = "tap_category_group";
    public static String tapMyMusicCollection = "tap_my_music_collection";
    public static String collectionMusic = "collection_music";
    public static String reportVideoClip = "report";
    public static String likeComment = "like_comment";
    public static String bubbleShow = "bubble_show";
    public static String bubbleClick = "bubble_click";
    public static String commentMsg = "comment_msg";
    public static String replyComment = "reply_comment";
    public static String commentComplete = "comment_complete";
    /**
     * Holds the same text as the final tapLikeVideo at the end of the file, so the two fields
     * start as one interned String. If this non-final field is reassigned, they diverge, and code
     * using one no longer matches code using the other.
     */
    public static String likeVideo = "tap_like_video";
    public static String tapLongPressRecord = "tap_long_press_record";
    public static String tapRecordButton = "tap_record_button";
    public static String tapShotRecord = "tap_shot_record";
    public static String tapRecordWithMusic = "tap_record_with_music";
    public static String tapFilter = "tap_filter";
    public static String useFilter = "use_filter";
    public static String tapSetting = "tap_setting";
    public static String enableBeauty = "enable_beauty";
    public static String tapRecordSpeed = "tap_record_speed";
    public static String tapRecordDelayTime = "tap_record_delay_time";
    public static String tapRecordNextStep = "tap_record_next_step";
    public static String tapSwitchCamera = "tap_switch_camera";
    public static String tapQuitRecord = "tap_quit_record";
    public static String tapVideoClipTab = "tap_video_clip_tab";
    public static String startRegister = "start_register";
    public static String loginSuccess = "login_success";
    public static String loginClose = "login_close";
    public static String viewAuthorInfo = "view_author_info";
    public static String tapAuthorName = "tap_author_name";
    public static String tapAvatar = "tap_avatar";
    public static String tapExploreTab = "tap_explore_tab";
    public static String tapSearch = "tap_search";
    public static String doSearch = "do_search";
    public static String tapHot = "tap_hot";
    public static String tapNew = "tap_new";
    public static String tapMyInfoTab = "tap_my_info_tab";
    public static String myInfoInviteButton = "my_info_invite_button";
    public static String myInfoShareButton = "my_info_share_button";
    public static String myInfoPressMovie = "my_info_pressmovie";
    public static String myInfoOtherAccountNone = "my_info_otheraccount_none";
    public static String myInfoOtherAccountClick = "my_info_otheraccount_click";
    public static String myInfoOtherAccountPress = "my_info_otheraccount_press";
    public static String myInfoPressMenuSetTop = "my_info_press_menu_settop";
    public static String myInfoPressMenuPropertyClick = "my_info_press_menu_property_click";
    public static String myInfoStarlightButtonClick = "my_info_starlight_button_click";
    public static String myInfoRocketOnly = "my_info_rocket_only";
    public static final String myInfoRocketNumClick = "my_info_rocket_num_click";
    public static final String myInfoStarNumClick = "my_info_star_num_click";
    public static String myInfoSettingsPanelBindOtherAccount = "my_info_settings_panel_bind_otheraccount";
    public static String myInfoSettingsPanelReleaseOtherAccount = "my_info_settings_panel_release_otheraccount";
    public static String userRankPlay = "userrank_play";
    public static String userRankSlide = "userrank_slide";
    public static String userRankMoreClick = "userrank_more_click";
    public static String userRankClick = "userrank_click";
    public static String myInfoFavoriteButton = "my_info_favorite_button";
    public static String myInfoFavoritePanel = "my_info_favorite_panel";
    public static String enterAuthorInfoPage = "enter_author_info_page";
    public static String otherInfoAvatar = "other_info_avatar";
    public static String otherInfoFollower = "other_info_follower";
    public static String otherInfoFollowing = "other_info_following";
    public static String otherInfoLike = "other_info_like";
    public static String otherInfoFollow = "other_info_follow";
    public static String otherInfoRecommendFollowShow = "other_info_recommend_follow_show";
    public static String otherInfoRecommendFollowClick = "other_info_recommend_follow_click";
    public static String otherInfoFollowMore = "other_info_follow_more";
    public static String otherInfoMovie = "other_info_movie";
    public static String saveMyInfo = "save_my_info";
    public static String otherInfoOtherAccountClick = "other_info_otheraccount_click";
    public static String tapCollectMusic = "tap_collect_music";
    public static String tapPlayMusic = "tap_play_music";
    public static String tapMusicCategory = "tap_music_category";
    public static String tapMusicList = "tap_music_list";
    public static String inviteFollowClick = "invite_follow_click";
    public static String tapBanner = "tap_banner";
    public static String editMyInfo = "edit_my_info";
    public static String tapRecord = "tap_record";
    public static final String missionLuckDo = "mission_luck_do";
    public static final String missionLuckFailed = "mission_luck_faild";
    public static final String missionLuckGetReward = "mission_luck_getreward";
    public static String enableAnimationCover = "enable_animation_cover";
    public static String locationDetailJoin = "location_detail_join";
    public static String locationDetailShare = "location_detail_share";
    public static String locationDetailPlay = "location_detail_play";
    public static String locationPlayerTagClick = "location_player_tag_click";
    public static String locationRequest = "location_request";
    public static String locationSearch = "location_search";
    public static String locationAdd = "location_add";
    public static String homePlayerCommentsClick = "home_player_comments_click";
    public static final String chatShow = "chat_show";
    public static final String chatTabClick = "chat_tab_click";
    public static final String recordGuideSampleTypeDropdown = "record_guide_sample_type_dropdown";
    public static final String rocketTaiwanLimited = "rocket_taiwan_limited";
    public static final String rocketNotEnough = "rocket_not_enough";
    public static final String feedRetryClick = "feed_retry_click";
    public static final String feedShowTime = "feed_show_time";
    public static final String feedShow = "feed_show";
    public static final String clubRecommendItemClick = "club_recommend_item_click";
    public static final String rocketLaunchedPopupShow = "roctet_launched_popup_show";
    public static final String clubMyClick = "club_my_click";
    public static final String clubCategoryItemClick = "club_category_item_click";
    public static final String registerSelectLike = "register_select_like";
    public static final String missionDo = "mission_do";
    public static String tapMissionTab = "tap_mission_tab";
    public static final String clubApprovalAgree = "club_approval_agree";
    public static final String clubApprovalRefuse = "club_approval_refuse";
    public static final String tapClubName = "tap_club_name";
    public static String tapClub = "tap_club";
    public static final String clubHotClick = "club_hot_click";
    public static final String clubTrendClick = "club_trend_click";
    public static final String clubJoinJoinClick = "club_join_join_click";
    public static final String clubTrendEmptyClick = "club_trend_empty_click";
    public static final String clubBlackRemove = "club_black_remove";
    /**
     * clubHrAddAdmin, clubHrRemoveAdmin, clubHrKick and clubHrBlack share the club_hr_ prefix,
     * though clubHrBlack is declared a few lines later.
     */
    public static final String clubHrAddAdmin = "club_hr_add_admin";
    public static final String clubHrRemoveAdmin = "club_hr_remove_admin";
    public static final String clubHrKick = "club_hr_kick";
    public static final String clubCreateClick = "club_create_click";
    public static final String clubCreateCreateClick = "club_create_create_click";
    public static final String clubAnnouncementShow = "club_announcement_show";
    public static final String clubAnnouncementSend = "club_announcement_send";
    public static final String clubMyOwnItemClick = "club_my_own_item_click";
    public static final String clubEditInfo = "club_edit_info";
    public static final String clubHrBlack = "club_hr_black";
    public static String tapCleanCache = "tap_clean_cache";
    public static String tapLogout = "tap_logout";
    public static String tapUserCollection = "tap_user_collection";
    public static String myInfoFollower = "my_info_follower";
    public static String myInfoFollowing = "my_info_following";
    public static String publishComplete = "publish_complete";
    public static String myInfoTab = "my_info_tab";
    public static String sharePanelDownload = "share_panel_download";
    /**
     * A single word with no screen prefix, so a search by screen prefix will not find it; tapBack
     * near the end of the file holds a different value.
     */
    public static String back = "back";
    public static String startApp = "start_app";
    public static String tapDraft = "tap_draft";
    public static String tapMessageTab = "tap_message_tab";
    public static String otherInfoShare = "other_info_share";
    public static String tapUpload = "tap_upload";
    public static String tapCollection = "tap_collection";
    public static String tapWatchVideo = "tap_watch_video";
    public static String tapCommentMsg = "tap_comment_msg";
    public static String tapCollectionMsg = "tap_collection_msg";
    public static String tapMentionMsg = "tap_mention_msg";
    public static String tapEditMusic = "tap_edit_music";
    public static String tapOfficialMsg = "tap_official_msg";
    public static String tapFollow = "tap_follow";
    /**
     * Non-final duplicate of the final locationTopMovie near the top (see the note there). A
     * switch can use locationTopMovie as a label but not this field.
     */
    public static String locationTopMovieEvent = "location_topmovie";
    public static String collectionMsg = "collection_msg";
    /**
     * Non-final duplicate of the final locationFavorite near the top; only that one can serve as a
     * switch label.
     */
    public static String locationFavoriteEvent = "location_favorite";
    public static String hotRankSlide = "hotrank_slide";
    public static String hotRankClick = "hotrank_click";
    public static String hotRankPlay = "hotrank_play";
    public static String hotRankMoreClick = "hotrank_more_click";
    public static String hotRankMoviePlayAndSlide = "hotrank_movie_play_and_slide";
    public static String hotRankMovieNavClick = "hotrank_movie_nav_click";
    public static String enableSnsNotification = "enable_sns_notification";

    /**
     * A static nested class, so its keys are read as AnalyticsEvents.EventParams.isLoginParam and
     * so on, with no instance of either class. All of its fields are final compile-time constants,
     * and none of their values contains an underscore.
     */
    public static class EventParams {
        public static final String isLoginParam = "islogin";
        public static final String isOpenParam = "isopen";
        public static final String isNewParam = "isnew";
        public static final String imIdParam = "imid";
        public static final String tabParam = "tab";
        /**
         * Distinct from isNewParam: new and isnew are different strings, so code looking up one
         * key does not match the other.
         */
        public static final String newParam = "new";
        public static final String isFollowParam = "isfollow";

        public static final String successParam = "success";
        public static final String isOwnerParam = "isowner";
    }

    // Named by the place, video and filter screens; values follow the field names.
    public static final String tapBack = "tap_back";
    /**
     * Same text as the non-final likeVideo field. While likeVideo keeps its initial value, both
     * refer to one interned String, and code that sees only the string cannot tell them apart.
     */
    public static final String tapLikeVideo = "tap_like_video";
    /**
     * This and locationFavoriteTap differ from locationTopMovie and locationFavorite only by the
     * trailing _tap, so they stay separate keys from both earlier pairs.
     */
    public static final String locationTopMovieTap = "location_topmovie_tap";
    public static final String locationFavoriteTap = "location_favorite_tap";
    public static final String checkInPlaceClick = "check_in_place_click";
    public static final String adBannerClick = "ad_banner_click";
    /**
     * Upper-case name, but an ordinary final String like the rest. Its value filter_click differs
     * from the tap_filter and use_filter values of tapFilter and useFilter.
     */
    public static final String FILTER_CLICK = "filter_click";
}
