/*
 * Describes one video ready for sharing or publishing: its source, cut and preview paths, trim
 * range, cover, music, filters, stickers, text, mentions, place, club and privacy options.
 * Instances are made only through the nested Builder, whose setters each store one value and
 * return the builder so calls can be chained before build(). The Builder(ShareDraft) constructor
 * loads every field of an existing draft, so a changed copy is made by copying, overriding a few
 * setters and building again. Object and list fields are passed along by reference at each step,
 * so a draft, its builder copies and later drafts share the same list instances.
 */
package com.belraren.mobile.ui.record.model;

import com.belraren.mobile.model.place.PlaceInfo;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.model.video.CoverSubtitle;
import com.belraren.mobile.widgets.mention.MentionSpan;
import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter;
import com.belraren.shortvideosdk.texture.impl.sticker.BaseSticker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Exposes only getters, so no field changes after construction, though the lists handed out by the
 * getters can still be modified in place.
 */
public class ShareDraft {
  /**
   * This initializer is always overwritten in the constructor by the builder's list, so a draft's
   * filters are whatever the builder held, including null if setFilters(null) was called.
   */
  private List<BaseFilter> filters = new CopyOnWriteArrayList<>();
  private String cutVideoPath;
  private String draftId;
  private boolean externalUpload;
  private boolean bgmMuxed;
  private boolean cutOnly;
  private long cutStart;
  private long cutEnd;
  private float coverTime;
  private String cooperator;
  private String recordingCooperator;
  private List<String> faceUIds;
  private String clubId;
  private int clubType;
  private String searchKeyword;
  private String title;
  private String description;
  private long createTime;
  private long modifyTime;
  private boolean isPrivate;
  private boolean isCommentEnabled;
  private int width;
  private int height;
  private long maxDuration;
  private boolean isOriginal;
  private String coverPath;
  private List<TOPInfo> topInfos;
  private List<BaseSticker> stickers;
  private BGMInfo bgmInfo;
  private String videoPath;
  private String previewPath;
  private String musicPath;
  private float volume;
  private String effectName;
  private String textContent;
  private List<MentionSpan> mentions;
  private String placeName;
  private PlaceInfo placeInfo;
  private CoverSubtitle coverSubtitle;
  private String tag;
  private String coverText;
  private int coverIndex;

  public boolean isCommentEnabled() {
    return isCommentEnabled;
  }

  public boolean isOriginal() {
    return isOriginal;
  }

  public boolean isPrivate() {
    return isPrivate;
  }

  /**
   * Private, so build() is the only way to create a draft; it copies each builder field one for
   * one without checks, so missing paths stay null and unset numbers stay 0.
   */
  private ShareDraft(Builder builder) {
    this.cutVideoPath = builder.cutVideoPath;
    this.draftId = builder.draftId;
    this.externalUpload = builder.externalUpload;
    this.bgmMuxed = builder.bgmMuxed;
    this.cutOnly = builder.cutOnly;
    this.cutStart = builder.cutStart;
    this.cutEnd = builder.cutEnd;
    this.coverTime = builder.coverTime;
    this.cooperator = builder.cooperator;
    this.recordingCooperator = builder.recordingCooperator;
    this.faceUIds = builder.faceUIds;
    this.clubId = builder.clubId;
    this.clubType = builder.clubType;
    this.searchKeyword = builder.searchKeyword;
    this.filters = builder.filters;
    this.stickers = builder.stickers;
    this.title = builder.title;
    this.description = builder.description;
    this.tag = builder.tag;
    this.createTime = builder.createTime;
    this.modifyTime = builder.modifyTime;
    this.isPrivate = builder.isPrivate;
    this.isCommentEnabled = builder.isCommentEnabled;
    this.width = builder.width;
    this.height = builder.height;
    this.maxDuration = builder.maxDuration;
    this.isOriginal = builder.isOriginal;
    this.coverPath = builder.coverPath;
    this.topInfos = builder.topInfos;
    this.bgmInfo = builder.bgmInfo;
    this.videoPath = builder.videoPath;
    this.previewPath = builder.previewPath;
    this.musicPath = builder.musicPath;
    this.volume = builder.volume;
    this.effectName = builder.effectName;
    this.textContent = builder.textContent;
    this.mentions = builder.mentions;
    this.placeName = builder.placeName;
    this.placeInfo = builder.placeInfo;
    this.coverSubtitle = builder.coverSubtitle;
    this.coverText = builder.coverText;
    this.coverIndex = builder.coverIndex;
  }

  public BGMInfo getBgmInfo() {
    return bgmInfo;
  }

  public String getCoverText() {
    return coverText;
  }

  public int getCoverIndex() {
    return coverIndex;
  }

  public String getEffectName() {
    return effectName;
  }

  public String getTextContent() {
    return textContent;
  }

  public String getMusicPath() {
    return musicPath;
  }

  public float getVolume() {
    return volume;
  }

  public CoverSubtitle getCoverSubtitle() {
    return coverSubtitle;
  }

  public String getDescription() {
    return description;
  }

  public String getPreviewPath() {
    return previewPath;
  }

  public String getVideoPath() {
    return videoPath;
  }

  public String getPlaceName() {
    return placeName;
  }

  public String getTag() {
    return tag;
  }

  public String getTitle() {
    return title;
  }

  public PlaceInfo getPlaceInfo() {
    return placeInfo;
  }

  /**
   * Returns the stored list itself, not a copy; adding or removing filters here also changes any
   * builder or other draft sharing that list.
   */
  public List<BaseFilter> getFilters() {
    return filters;
  }

  public List<MentionSpan> getMentions() {
    return mentions;
  }

  public List<BaseSticker> getStickers() {
    return stickers;
  }

  public List<TOPInfo> getTopInfos() {
    return topInfos;
  }

  public String getCoverPath() {
    return coverPath;
  }

  public long getModifyTime() {
    return modifyTime;
  }

  public long getCreateTime() {
    return createTime;
  }

  public long getMaxDuration() {
    return maxDuration;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  /**
   * False both when no sticker list was set (null) and when the list is empty, so callers need not
   * check for null before asking.
   */
  public boolean hasStickers() {
    return stickers != null && stickers.size() > 0;
  }

  public String getCutVideoPath() {
    return cutVideoPath;
  }

  public String getDraftId() {
    return draftId;
  }

  public boolean isExternalUpload() {
    return externalUpload;
  }

  public boolean isBgmMuxed() {
    return bgmMuxed;
  }

  public boolean isCutOnly() {
    return cutOnly;
  }

  public long getCutStart() {
    return cutStart;
  }

  public long getCutEnd() {
    return cutEnd;
  }

  public float getCoverTime() {
    return coverTime;
  }

  public String getCooperator() {
    return cooperator;
  }

  public String getRecordingCooperator() {
    return recordingCooperator;
  }

  public List<String> getFaceUIds() {
    return faceUIds;
  }

  public String getClubId() {
    return clubId;
  }

  public int getClubType() {
    return clubType;
  }

  public String getSearchKeyword() {
    return searchKeyword;
  }

  /**
   * Fields are package-private so the draft's constructor can read them directly; a builder can be
   * reused, and each build() yields a new draft holding the builder's current objects.
   */
  public static class Builder {
    /**
     * The only list with a non-null default: a draft built without setFilters gets a fresh empty
     * CopyOnWriteArrayList, while stickers, topInfos, mentions and faceUIds default to null.
     */
    List<BaseFilter> filters = new CopyOnWriteArrayList<>();
    String cutVideoPath;
    String draftId;
    boolean externalUpload;
    boolean bgmMuxed;
    boolean cutOnly;
    long cutStart;
    long cutEnd;
    float coverTime;
    String cooperator;
    String recordingCooperator;
    List<String> faceUIds;
    String clubId;
    int clubType;
    String searchKeyword;
    String title;
    String description;
    long createTime;
    long modifyTime;
    boolean isPrivate;
    boolean isCommentEnabled;
    int width;
    int height;
    long maxDuration;
    boolean isOriginal;
    String coverPath;
    List<TOPInfo> topInfos;
    List<BaseSticker> stickers;
    BGMInfo bgmInfo;
    String videoPath;
    String previewPath;
    String musicPath;
    float volume;
    String effectName;
    String textContent;
    List<MentionSpan> mentions;
    String placeName;
    PlaceInfo placeInfo;
    CoverSubtitle coverSubtitle;
    String tag;
    String coverText;
    int coverIndex;

    /**
     * Replaces the default list with the given reference; passing null makes the built draft's
     * getFilters() return null.
     */
    public Builder setFilters(List<BaseFilter> filters) {
      this.filters = filters;
      return this;
    }

    /**
     * createTime and modifyTime are not filled in automatically; an unset time stays 0.
     */
    public Builder setCreateTime(long createTime) {
      this.createTime = createTime;
      return this;
    }

    public Builder setStickers(List<BaseSticker> stickers) {
      this.stickers = stickers;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setDescription(String description) {
      this.description = description;
      return this;
    }

    public Builder setPreviewPath(String previewPath) {
      this.previewPath = previewPath;
      return this;
    }

    public Builder setVideoPath(String videoPath) {
      this.videoPath = videoPath;
      return this;
    }

    public Builder setPlaceName(String placeName) {
      this.placeName = placeName;
      return this;
    }

    public Builder setTag(String tag) {
      this.tag = tag;
      return this;
    }

    public Builder setTextContent(String textContent) {
      this.textContent = textContent;
      return this;
    }

    public Builder setCoverPath(String coverPath) {
      this.coverPath = coverPath;
      return this;
    }

    public Builder setModifyTime(long modifyTime) {
      this.modifyTime = modifyTime;
      return this;
    }

    /**
     * Without this call the draft is not private (false); likewise comments stay disabled unless
     * setCommentEnabled(true) is called, since booleans default to false.
     */
    public Builder setPrivate(boolean aPrivate) {
      isPrivate = aPrivate;
      return this;
    }

    public Builder setCommentEnabled(boolean commentEnabled) {
      isCommentEnabled = commentEnabled;
      return this;
    }

    /**
     * Width, height and maxDuration are stored without checks; a builder that never sets them
     * yields 0.
     */
    public Builder setWidth(int width) {
      this.width = width;
      return this;
    }

    public Builder setHeight(int height) {
      this.height = height;
      return this;
    }

    public Builder setMaxDuration(long maxDuration) {
      this.maxDuration = maxDuration;
      return this;
    }

    public Builder setOriginal(boolean original) {
      isOriginal = original;
      return this;
    }

    public Builder setTopInfos(List<TOPInfo> topInfos) {
      this.topInfos = topInfos;
      return this;
    }

    /**
     * Starts from Java defaults: 0 for numbers including volume, cutStart and cutEnd, false for
     * flags, null for strings and objects, and an empty filter list.
     */
    public Builder() {
    }

    /**
     * Copies every draft field, the lists by reference, so build() without further setters gives
     * an equal draft; setter calls after this change only the new builder's fields, not the source
     * draft.
     */
    public Builder(ShareDraft draft) {
      this.cutVideoPath = draft.cutVideoPath;
      this.draftId = draft.draftId;
      this.externalUpload = draft.externalUpload;
      this.bgmMuxed = draft.bgmMuxed;
      this.cutOnly = draft.cutOnly;
      this.cutStart = draft.cutStart;
      this.cutEnd = draft.cutEnd;
      this.coverTime = draft.coverTime;
      this.cooperator = draft.cooperator;
      this.recordingCooperator = draft.recordingCooperator;
      this.faceUIds = draft.faceUIds;
      this.clubId = draft.clubId;
      this.clubType = draft.clubType;
      this.searchKeyword = draft.searchKeyword;
      // The same list instance, so adding a filter through either draft is visible in both.
      this.filters = draft.filters;
      this.title = draft.title;
      this.description = draft.description;
      this.createTime = draft.createTime;
      this.modifyTime = draft.modifyTime;
      this.isPrivate = draft.isPrivate;
      this.isCommentEnabled = draft.isCommentEnabled;
      this.width = draft.width;
      this.height = draft.height;
      this.maxDuration = draft.maxDuration;
      this.isOriginal = draft.isOriginal;
      this.topInfos = draft.topInfos;
      this.coverPath = draft.coverPath;
      this.bgmInfo = draft.bgmInfo;
      this.videoPath = draft.videoPath;
      this.previewPath = draft.previewPath;
      this.musicPath = draft.musicPath;
      this.volume = draft.volume;
      this.effectName = draft.effectName;
      this.textContent = draft.textContent;
      this.mentions = draft.mentions;
      this.placeName = draft.placeName;
      this.placeInfo = draft.placeInfo;
      this.coverSubtitle = draft.coverSubtitle;
      this.tag = draft.tag;
      this.stickers = draft.stickers;
      this.coverText = draft.coverText;
      this.coverIndex = draft.coverIndex;
    }

    /**
     * Stores the BGMInfo object itself; musicPath, volume and bgmMuxed are separate fields and are
     * not derived from it here.
     */
    public Builder setBgmInfo(BGMInfo bgmInfo) {
      this.bgmInfo = bgmInfo;
      return this;
    }

    public Builder setEffectName(String effectName) {
      this.effectName = effectName;
      return this;
    }

    /**
     * Stored as given; no range is enforced, and an unset volume is 0.
     */
    public Builder setVolume(float volume) {
      this.volume = volume;
      return this;
    }

    public Builder setMentions(List<MentionSpan> mentions) {
      this.mentions = mentions;
      return this;
    }

    public Builder setMusicPath(String musicPath) {
      this.musicPath = musicPath;
      return this;
    }

    public Builder setPlaceInfo(PlaceInfo placeInfo) {
      this.placeInfo = placeInfo;
      return this;
    }

    public Builder setCoverSubtitle(CoverSubtitle coverSubtitle) {
      this.coverSubtitle = coverSubtitle;
      return this;
    }

    public Builder setCoverText(String text) {
      this.coverText = text;
      return this;
    }

    /**
     * coverIndex, coverTime, coverPath and coverText are independent; nothing here keeps them
     * consistent with each other.
     */
    public Builder setCoverIndex(int coverIndex) {
      this.coverIndex = coverIndex;
      return this;
    }

    /**
     * Separate from videoPath and previewPath; build() keeps all three as given, and cutOnly is a
     * plain flag not computed from these paths.
     */
    public Builder setCutVideoPath(String cutVideoPath) {
      this.cutVideoPath = cutVideoPath;
      return this;
    }

    public Builder setDraftId(String draftId) {
      this.draftId = draftId;
      return this;
    }

    public Builder setExternalUpload(boolean externalUpload) {
      this.externalUpload = externalUpload;
      return this;
    }

    public Builder setBgmMuxed(boolean bgmMuxed) {
      this.bgmMuxed = bgmMuxed;
      return this;
    }

    public Builder setCutOnly(boolean cutOnly) {
      this.cutOnly = cutOnly;
      return this;
    }

    /**
     * Trim start and end are stored independently; nothing here checks that cutStart is below
     * cutEnd or that both are set.
     */
    public Builder setCutStart(long cutStart) {
      this.cutStart = cutStart;
      return this;
    }

    public Builder setCutEnd(long cutEnd) {
      this.cutEnd = cutEnd;
      return this;
    }

    public Builder setCoverTime(float coverTime) {
      this.coverTime = coverTime;
      return this;
    }

    public Builder setCooperator(String cooperator) {
      this.cooperator = cooperator;
      return this;
    }

    public Builder setRecordingCooperator(String recordingCooperator) {
      this.recordingCooperator = recordingCooperator;
      return this;
    }

    /**
     * Like the other list setters, keeps the caller's list reference rather than a copy.
     */
    public Builder setFaceUIds(List<String> faceUIds) {
      this.faceUIds = faceUIds;
      return this;
    }

    public Builder setClubId(String clubId) {
      this.clubId = clubId;
      return this;
    }

    public Builder setClubType(int clubType) {
      this.clubType = clubType;
      return this;
    }

    public Builder setSearchKeyword(String searchKeyword) {
      this.searchKeyword = searchKeyword;
      return this;
    }

    /**
     * Creates a new draft on every call from the builder's current state; two builds without
     * changes share all object and list references.
     */
    public ShareDraft build() {
      return new ShareDraft(this);
    }
  }
}
