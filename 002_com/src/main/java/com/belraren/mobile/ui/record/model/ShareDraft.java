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
 * Snapshot of a draft that can only be created through Builder. List fields hold the caller's list
 * objects, not copies. Mutating a list after build() therefore changes every draft and builder
 * sharing it.
 */
public class ShareDraft {
  /**
   * Always overwritten in the constructor by the builder's list. It is non-null only while
   * setFilters has not been given null.
   */
  private List<BaseFilter> filters = new CopyOnWriteArrayList<>();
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
   * Private, so Builder.build() is the only way in. Each field is copied by reference, so lists
   * stay shared with the builder.
   */
  private ShareDraft(Builder builder) {
    this.filters = builder.filters;
    this.stickers = builder.stickers;
    this.title = builder.title;
    this.description = builder.description;
    // The builder names this field tag2. Keep both sides paired when renaming.
    this.tag = builder.tag2;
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
   * Returns the internal list itself, not a copy. CopyOnWriteArrayList lets callers iterate while
   * another thread adds or removes filters, without ConcurrentModificationException.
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
   * False for both a null and an empty sticker list, so callers need no separate null check.
   */
  public boolean hasStickers() {
    return stickers != null && stickers.size() > 0;
  }

  /**
   * Unset fields keep Java defaults: null for objects, 0 for numbers, false for flags. A bare
   * build() therefore gives a public draft with comments disabled, volume 0 and empty filters.
   */
  public static class Builder {
    /**
     * Each Builder starts with its own empty filter list. Drafts built repeatedly from one builder
     * share it.
     */
    List<BaseFilter> filters = new CopyOnWriteArrayList<>();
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
    String tag2;
    String coverText;
    int coverIndex;

    /**
     * Passing null here makes the built draft's getFilters() return null.
     */
    public Builder setFilters(List<BaseFilter> filters) {
      this.filters = filters;
      return this;
    }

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

    public Builder setTag2(String tag2) {
      this.tag2 = tag2;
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

    public Builder setPrivate(boolean aPrivate) {
      isPrivate = aPrivate;
      return this;
    }

    public Builder setCommentEnabled(boolean commentEnabled) {
      isCommentEnabled = commentEnabled;
      return this;
    }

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

    public Builder() {
    }

    /**
     * Starts from an existing draft's field values. Lists and other objects are shared, not
     * duplicated, so edits through either side are visible to both.
     */
    public Builder(ShareDraft draft) {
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
      this.tag2 = draft.tag;
      this.stickers = draft.stickers;
    }

    public Builder setBgmInfo(BGMInfo bgmInfo) {
      this.bgmInfo = bgmInfo;
      return this;
    }

    public Builder setEffectName(String effectName) {
      this.effectName = effectName;
      return this;
    }

    /**
     * Stored as given; no range is enforced here.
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
     * Not bounds-checked against any list of covers.
     */
    public Builder setCoverIndex(int coverIndex) {
      this.coverIndex = coverIndex;
      return this;
    }

    /**
     * Can be called more than once. Each call yields a new draft that references the same list
     * objects.
     */
    public ShareDraft build() {
      return new ShareDraft(this);
    }
  }
}
