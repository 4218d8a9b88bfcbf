package com.belraren.mobile.ui.record.draft;

import com.alibaba.fastjson.JSON;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.place.PlaceInfo;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.model.record.DraftInfo;
import com.belraren.mobile.model.record.FilterInfo;
import com.belraren.mobile.model.record.SegInfo;
import com.belraren.mobile.model.record.StickerInfo;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.ui.record.ThumbnailUtils2;
import com.belraren.mobile.widgets.mention.MentionSpan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.config.StorageConfig;

/**
 * The draft being recorded or edited, and the drafts kept on disk: each draft lives in its own
 * folder (ThumbnailUtils2.getDraftDir(draftId)) with its details in draft.json.
 */
public class DraftManager {
    private static final String DRAFT_FILE = "draft.json";
    private static DraftManager instance;

    private DraftInfo currentDraft;

    public static synchronized DraftManager getInstance() {
        if (instance == null) {
            instance = new DraftManager();
        }
        return instance;
    }

    /** The draft in progress; a new one (with a fresh id) when none is open. */
    public synchronized DraftInfo getCurrentDraft() {
        if (currentDraft == null) {
            newDraft();
        }
        return currentDraft;
    }

    /** Starts a new, empty draft. */
    public synchronized DraftInfo newDraft() {
        currentDraft = new DraftInfo();
        currentDraft.draftId = String.valueOf(System.currentTimeMillis());
        return currentDraft;
    }

    /** Makes a saved draft the one in progress (a draft reopened from the list). */
    public synchronized void setCurrentDraft(DraftInfo draft) {
        currentDraft = draft;
    }

    public String getDraftId() {
        return getCurrentDraft().draftId;
    }

    /** The face props used by the draft's segments, in recording order. */
    public List<String> getFaceUIds() {
        List<String> ids = new ArrayList<>();
        List<SegInfo> segments = getCurrentDraft().segments;
        if (segments != null) {
            for (SegInfo segment : segments) {
                if (segment != null && segment.faceUId != null && !ids.contains(segment.faceUId)) {
                    ids.add(segment.faceUId);
                }
            }
        }
        return ids;
    }

    /** What the editor made of the draft (music, cover, paths, effects, stickers, cut). */
    public void updateDetails(BGMInfo bgmInfo, String coverPath, String currentPath, String finalVideoPath,
                              boolean cutMode, float musicVolumeLeft, float musicVolumeRight,
                              ArrayList<FilterInfo> motionFilters, FilterInfo timeFilter, List<StickerInfo> stickers,
                              long cutStartTime, long cutEndTime, long coverTime, String coverText, ClubInfo clubInfo) {
        DraftInfo draft = getCurrentDraft();
        draft.bgmInfo2 = bgmInfo;
        draft.coverPath = coverPath;
        draft.currentPath = currentPath;
        draft.finalVideoPath = finalVideoPath;
        draft.isExternalUpload = cutMode;
        draft.videoVolume = musicVolumeLeft;
        draft.musicVolume = musicVolumeRight;
        draft.motionFilters = motionFilters;
        draft.timeFilter = timeFilter;
        draft.stickers = stickers;
        draft.cutStartTime = cutStartTime;
        draft.cutEndTime = cutEndTime;
        draft.coverTime = coverTime;
        draft.coverText = coverText;
        draft.clubInfo = clubInfo;
    }

    /** What the publish page adds: topics, text with its mentions, place and club. */
    public void updateTopicInfo(List<TOPInfo> topics, String description, List<MentionSpan> ranges,
                                PlaceInfo placeInfo, ClubInfo clubInfo) {
        DraftInfo draft = getCurrentDraft();
        draft.topicInfo = topics;
        draft.description = description;
        draft.ranges = ranges;
        draft.placeInfo = placeInfo;
        draft.clubInfo = clubInfo;
    }

    /** Writes the draft in progress to its folder. */
    public boolean saveDraft() {
        DraftInfo draft = getCurrentDraft();
        File file = new File(ThumbnailUtils2.getDraftDir(draft.draftId), DRAFT_FILE);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(JSON.toJSONString(draft).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** All saved drafts, newest first. */
    public List<DraftInfo> getDrafts() {
        List<DraftInfo> drafts = new ArrayList<>();
        File root = StorageConfig.getInstance().getRecordCacheDir();
        File[] dirs = root == null ? null : root.listFiles(File::isDirectory);
        if (dirs == null) {
            return drafts;
        }
        java.util.Arrays.sort(dirs, (a, b) -> Long.compare(new File(b, DRAFT_FILE).lastModified(),
                new File(a, DRAFT_FILE).lastModified()));
        for (File dir : dirs) {
            DraftInfo draft = read(new File(dir, DRAFT_FILE));
            if (draft != null) {
                drafts.add(draft);
            }
        }
        return drafts;
    }

    /** The most recently saved draft, or null when there is none. */
    public DraftInfo getLatestDraft() {
        List<DraftInfo> drafts = getDrafts();
        return drafts.isEmpty() ? null : drafts.get(0);
    }

    /** Deletes a saved draft and its files. */
    public void deleteDraft(DraftInfo draft) {
        ThumbnailUtils2.generateThumbnails(draft.draftId);
        if (currentDraft != null && draft.draftId != null && draft.draftId.equals(currentDraft.draftId)) {
            currentDraft = null;
        }
    }

    private static DraftInfo read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = in.read(data);
            return JSON.parseObject(new String(data, 0, Math.max(n, 0), StandardCharsets.UTF_8), DraftInfo.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
