/*
 * Serializable video record parsed from feed JSON, carrying media urls, review state, author,
 * song, topic, ad, club and interaction data. Most fields map to keys of the same name, while
 * width, height and a few camelCase fields take JSONField names. The helper methods derive answers
 * from the raw fields: which cover to show, and whether the video is private, unreviewed,
 * rejected, a tail or live. The cover subtitle is parsed from the encoded subtitle_info string on
 * each call.
 */
package com.belraren.mobile.model.video;

import com.alibaba.fastjson.annotation.JSONField;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.main.Advertisement;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.place.CheckInPlaceInfo;
import com.belraren.mobile.model.topic.TopicItemInfo;
import com.belraren.mobile.model.tour.RecordingTemplateCategoryInfo;
import com.belraren.mobile.push.PushEvent;

import app.util.CoverSubtitleUtils;
import app.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class VideoInfo implements Serializable {

	private static final long serialVersionUID = -4229335200180418076L;

	public static final int VIDEO_IS_NOT_REVIEW_YET = 0;

	public static final int VIDEO_IS_REVIEWED = 1;

	public static final int STATUS_AUDIT_NOT_PASSED = 2;

	public static final int DISLIKE_TYPE_VIDEO = 1;

	public static final int DISLIKE_TYPE_AUTHOR = 2;

	public String recording_id;

	public String tid;

	public String user_id;

	public String static_cover_url;

	public String small_static_cover_url;

	public String first_static_cover_url;

	public String dynamic_cover_url;

	public String small_dynamic_cover_url;

	public String video_url;

	public String long_video_url;

	public long long_total_time;

	public long create_time;

	public String reward_message;

	public String warning_message;

	public int status;

	/**
	 * dbo_width and dbo_height take their values from the width and height keys.
	 */
	@JSONField(name = "width")
	public int dbo_width;

	@JSONField(name = "height")
	public int dbo_height;

	public String description;

	public RecordingTemplateCategoryInfo template_info;

	public int rocket;

	public String song_id;

	public String singer_id;

	public String topic_id;

	public TopicItemInfo topic_info;

	public AdVideo recording_adver_info;

	public boolean isSplashVideoAdvertisement;

	@JSONField(name = "is_topping")
	public boolean isTopping;

	/**
	 * Encoded subtitle string, turned into an object through getCoverSubtitle.
	 */
	public String subtitle_info;

	public List<String> type_names;

	public UserInfo recording_author;

	public List<TagInfo> tags;

	public SongInfo song_info;

	public SingerInfo singer_info;

	public FolloweeVideoInfo followee_tag;

	@Deprecated
	public List<FeedCommentInfo> comments;

	public MutualInfo aside;

	public boolean is_recording_adver;

	public boolean is_recording_adver_test_acc;

	public List<Advertisement.AdvertiseInfo> advertising;

	public int privacy_type;

	public List<TopicItemInfo> topics;

	public List<MentionInfo> mentions;

	public ClubInfo club;

	public String special_event;

	public boolean canMatch;

	public List<Faceu> faceus;

	@JSONField(name = "faceu_info")
	public List<FaceuInfo> faceuInfo;

	public List<CheckInPlaceInfo> geo_location;

	public VerifyInfo verify;

	/**
	 * Compared with VIDEO_IS_NOT_REVIEW_YET, so 0 means unreviewed and any other value counts as
	 * reviewed.
	 */
	public int has_reviewd;

	/**
	 * Int flag: isTail treats only 1 as true, and setIsTail writes either 1 or 0.
	 */
	public int is_tail;

	public boolean isTail() {
		return is_tail == 1;
	}

	/**
	 * Parses subtitle_info anew on every call, and nothing is cached on this object.
	 */
	public CoverSubtitle getCoverSubtitle() {
		return CoverSubtitleUtils.parseSubtitle(subtitle_info);
	}

	/**
	 * Prefers first_static_cover_url and falls back to static_cover_url when that is null or
	 * blank; the fallback itself may be null.
	 */
	public String getVideoPlayerCover() {
		return StringUtils.isNullOrEmptyTrimmed(first_static_cover_url) ? static_cover_url : first_static_cover_url;
	}

	public boolean hasGodComment() {
		return aside != null && aside.god_comment_count > 0;
	}

	public boolean isPrivateVideo() {
		// Only a privacy_type of 2 marks a private video; any other value, including the default
		// 0, does not.
		return privacy_type == 2;
	}

	public boolean isVideoNotReviewedYet() {
		return has_reviewd == VIDEO_IS_NOT_REVIEW_YET;
	}

	/**
	 * Only status 2 counts as rejected. VIDEO_IS_REVIEWED is a has_reviewd value, not a status.
	 */
	public boolean isVideoRejected() {
		return status == STATUS_AUDIT_NOT_PASSED;
	}

	public void setIsTail(boolean isTail) {
		is_tail = isTail ? 1 : 0;
	}

	public PushEvent pushEvent;

	public JalmeViaInfo jalmeVia;

	/**
	 * True only when jalmeVia exists and its push_protocol is non-empty.
	 */
	public boolean isUserLiveOnJalmeVia() {
		return jalmeVia != null && jalmeVia.isAvailable();
	}
}
