/*
 * Runs the video editing screen. It reads the launch arguments or the current draft, builds a
 * preview player on a TextureView, and reacts to edit-layer callbacks to apply time effects, timed
 * motion filters, stickers, cover data and background music. Mutable fields hold the shared state:
 * currentPath, originalPath, reversePath and muxVideoPath name the working files, filterMap and
 * stickerMap hold what was added to the player, and editMode decides whether music plays from a
 * second player or is muxed into the video. Background media jobs report back through
 * editorCallback with a task code, and their results are posted to the main thread before they
 * touch the player. readArguments must run in onCreate before onCreateView binds views and builds
 * the player, because editMode and the paths are set there.
 */
package com.belraren.mobile.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util.AnalyticsEvents;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.NavigationUtils;
import app.util.ScreenMetrics;
import app.log.StringUtils;
import app.config.StorageConfig;
import app.log.StringUtils;
import app.log.ExecutorUtils;
import app.log.FileUtils;
import app.log.LogUtils;

import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.model.club.ClubInfo;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.model.record.FilterInfo;
import com.belraren.mobile.model.record.StickerInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.record.view.FilterFactory;
import com.belraren.mobile.ui.record.draft.DraftManager;
import com.belraren.mobile.ui.record.draft.DraftsUpdatedEvent;
import com.belraren.mobile.ui.record.editor.EditorMode;
import com.belraren.mobile.ui.record.editor.Padding;
import com.belraren.mobile.ui.record.editor.StickerFactory;
import com.belraren.mobile.ui.record.frames.FrameExtractor;
import com.belraren.mobile.ui.record.frames.VideoInfoReader;
import com.belraren.mobile.ui.record.media.MediaUtil;
import com.belraren.mobile.ui.record.model.MentionUser;
import com.belraren.mobile.ui.record.model.ShareDraft;
import com.belraren.mobile.ui.record.MediaEngine;
import com.belraren.mobile.ui.record.view.VideoEditLayer;
import com.belraren.mobile.widgets.IntervalTimer;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.dialog.ProgressCallback;
import com.belraren.mobile.widgets.dialog.ProgressDialog;
import com.belraren.mobile.widgets.keyboard.OnKeyboardHeightListener;
import com.belraren.shortvideo.R;
import com.belraren.shortvideosdk.presenter.MediaPlayer;
import com.belraren.shortvideosdk.presenter.impl.PlayerKit;
import com.belraren.shortvideosdk.texture.image.AnimationCallback;
import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter;
import com.belraren.shortvideosdk.texture.impl.sticker.BaseSticker;
import com.belraren.shortvideosdk.texture.impl.sticker.ImageSticker;
import com.belraren.shortvideosdk.texture.impl.sticker.TextSticker;
import com.belraren.shortvideosdk.texture.impl.sticker.motion.AnimationSticker;
import com.belraren.shortvideosdk.texture.impl.sticker.motion.PngSeqSticker;
import com.belraren.shortvideosdk.utils.TimeSection;
import com.belraren.shortvideosdk.widget.EditCliApi;
import com.belraren.shortvideosdk.widget.sticker.model.StickerVideoInfo;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoEditorFragment extends BaseFragment implements View.OnClickListener,
        VideoEditLayer.EditLayerListener, OnKeyboardHeightListener {

    /**
     * Task codes sent with each MediaEngine job and returned to editorCallback, which branches on
     * them to decide the next step.
     */
    private static final int TASK_PREVIEW    = 1;
    private static final int TASK_COMPOSE    = 2;
    private static final int TASK_COMPOSE2   = 3;
    private static final int TASK_COMPOSE3   = 4;
    private static final int TASK_REVERSE    = 5;
    /**
     * Length of the slow-motion segment, in the same time unit as videoDuration. applySpeed
     * shortens it when it would run past the end of the video.
     */
    private static final int SPEED_LENGTH = 8 * 100;
    /**
     * Longest segment the repeat effect covers. applyRepeat shortens it so the segment ends 100
     * before videoDuration.
     */
    private static final int REPEAT_LENGTH = 1800;
    /**
     * Edit modes are assigned one at a time and only compared with == or !=, never combined.
     * NORMAL and VIDEO_CUT play music from the separate bgmPlayer, while BGM and MATCHED_BGM treat
     * the music as part of the video track.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_BGM = 2;
    public static final int MODE_MATCHED_BGM = 4;
    public static final int MODE_VIDEO_CUT = 8;
    private static final String TAG = VideoEditorFragment.class.getSimpleName();

    private String coverPath;
    /**
     * Set true by startBgmMix and by a successful TASK_COMPOSE3. It is passed to the ShareDraft,
     * and it makes isCutOnly false, so an export is run.
     */
    private boolean bgmMuxed;
    /**
     * True while a motion filter is being held down. It keeps syncProgress from looping back and
     * keeps onPlayEnd from restarting playback.
     */
    private boolean recordingFilter;
    private boolean playerPrepared;
    private boolean playEnded;
    /**
     * True while the player actually shows reversePath. reverseMode, by contrast, only says the
     * reverse effect is selected.
     */
    private boolean reverseActive;
    private boolean reverseMode;
    private boolean speedMode;
    private boolean repeatMode;
    /**
     * Guards startReverseTask so a second reverse job is not started while one runs. It is cleared
     * when TASK_REVERSE reports back.
     */
    private boolean reverseGenerating;
    /**
     * Set by onBackPressed even if the confirm dialog is then cancelled. cleanUpTempFiles reads it
     * and then skips thumbnail generation.
     */
    private boolean exiting;
    private ClubInfo clubInfo;
    private TextureView textureView;
    private DraftManager draftManager;
    private MediaPlayer mediaPlayer;
    private VideoPlayer bgmPlayer;
    private FilterFactory filterFactory;
    /**
     * Makes exportVideo end in saveDraftAndExit instead of opening the publish screen.
     */
    private boolean saveDraftRequested;
    private VideoInfoReader videoInfoReader;
    /**
     * Chosen once in readArguments and read by the UI setup, the volume logic and export.
     */
    private int editMode;
    private FrameExtractor frameExtractor;
    private BGMInfo bgmInfo;
    private View rootView;
    /**
     * Music to return to when the music editor is cancelled; see restoreSavedMusic.
     */
    private BGMInfo savedBgmInfo;
    private VideoEditLayer editLayer;
    /**
     * Start offset of the music. It is divided by 1000 when passed to muxAudio.
     */
    private long bgmSeekPosition;
    private RelativeLayout editPanel;
    private long videoDuration;
    private int videoWidth;
    private int videoHeight;
    private UIPage fromPage;
    private ProgressDialog composingDialog;
    private UIPage toPage;
    private RangeTicker rangeTicker;
    private ProgressDialog muxDialog;
    /**
     * Forward source of the edit. Turning reverse off switches back to it, and it moves to the mux
     * output after a successful music change.
     */
    private String originalPath;
    /**
     * File the preview player is currently showing. It may be the source, the reversed copy or the
     * muxed output.
     */
    private String currentPath;
    /**
     * Path of the reversed copy. It is derived once from originalPath in initPaths and reused when
     * the file already exists.
     */
    private String reversePath;
    private String cacheDir;
    private String cutVideoPath;
    private ImageView playerStatusView;
    /**
     * Export target. A draft session reuses the draft's value; otherwise it is a new timestamped
     * file in the draft folder.
     */
    private String finalVideoPath;
    private View continueButton;
    /**
     * Output of the music mux. onBgmResult renames it for every new music choice in muxed modes.
     */
    private String muxVideoPath;
    private String audioPath;
    /**
     * Motion filters keyed by filter id. Each entry is also added to the player under the filter's
     * own index.
     */
    private SparseArray<BaseFilter> filterMap = new SparseArray<>();
    /**
     * Sticker objects currently on the player, keyed by sticker id.
     */
    private SparseArray<BaseSticker> stickerMap = new SparseArray<>();
    /**
     * Current time effect: 0 for none, 1 for reverse, 2 for slow motion, 3 for repeat. applySpeed
     * and applyRepeat read its old value before switchEffect overwrites it.
     */
    private int filterIndex = 0;
    /**
     * Makes onPrepared apply filters and stickers once after each initPlayer.
     */
    private boolean firstPrepare = true;
    /**
     * False while the fragment is hidden. initPlayer and resumePlayback do nothing in that state.
     */
    private boolean visible = true;

    /**
     * Completion handler for MediaEngine jobs. A result of 0 counts as success, and the body is
     * posted to the main handler because it changes the player and the dialogs.
     */
    private EditCliApi.EditorKitCallback editorCallback = new EditCliApi.EditorKitCallback() {
        @Override
        public void onMediaHandledFinish(int code, int result, @NotNull String path) {
            ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
                switch (code) {
                    // The audio extracted for preview in initPlayer needs no follow-up.
                    case TASK_PREVIEW:
                        break;

                    // Second step of a music change started in onBgmResult. The extracted audio in
                    // audioPath is muxed over currentPath into muxVideoPath, starting at
                    // bgmSeekPosition / 1000 (15000 becomes 15.0). TASK_COMPOSE3 reports the end
                    // of this step.
                    case TASK_COMPOSE:
                        MediaEngine.getInstance()
                                .muxAudio(audioPath, currentPath, muxVideoPath, bgmSeekPosition / 1000f,
                                        TASK_COMPOSE3, editorCallback);
                        break;

                    // Last step of the music-change chain. The progress dialog is closed whatever
                    // the result. The old working file is deleted unless it is empty, is already
                    // the mux output, or equals the draft's mergePath or its finalVideoPath.
                    case TASK_COMPOSE3:
                        composingDialog.dismiss();
                        if (result == 0) {
                            if (!StringUtils.isEmpty(currentPath) &&
                                    !currentPath.equals(muxVideoPath) &&
                                    (!currentPath.equals(draftManager.getCurrentDraft().mergePath) &&
                                            !currentPath.equals(draftManager.getCurrentDraft().finalVideoPath))) {
                                FileUtils.deletePath(currentPath);
                            }
                            // originalPath moves as well, so turning reverse off later returns to
                            // the muxed video and not to the file before the mux.
                            currentPath = muxVideoPath;
                            originalPath = muxVideoPath;
                            mediaPlayer.switchPlayerSource(muxVideoPath);
                            bgmMuxed = true;
                        }
                        break;

                    // reverseGenerating is cleared whatever the result. The player switches only
                    // if the job succeeded and reverse is still selected. Otherwise the file stays
                    // on disk and switchReverse reuses it later.
                    case TASK_REVERSE:
                        reverseGenerating = false;
                        composingDialog.dismiss();
                        if (result == 0 && reverseMode) {
                            // path is the file the reverse job wrote, passed in by the engine.
                            reverseActive = true;
                            currentPath = path;
                            mediaPlayer.switchPlayerSource(currentPath);
                            editLayer.applyFilter();
                        }
                        break;
                }
            });
        }
    };

    /**
     * Preview player events. Only onPlayEnd and onPrepared change state; the other events are
     * ignored.
     */
    private MediaPlayer.OnPlayStateListener playStateListener = new MediaPlayer.OnPlayStateListener() {
        @Override
        public void onError(@NotNull String s) {
            LogUtils.logError(TAG, "onError = " + s);
        }

        @Override
        public void onPlayEnd() {
            // The video stops at its end only while a motion filter is being recorded, showing the
            // play icon. Otherwise resumePlayback keeps it going.
            playEnded = true;
            if (recordingFilter) {
                playerStatusView.setImageResource(R.drawable.player_play);
            } else {
                resumePlayback();
            }
        }

        @Override
        public void onPrepared(@NotNull MediaPlayer mediaPlayer, long duration, float fps,
                               int width, int height) {
            LogUtils.logVerbose(TAG, "[onPrepared] duration = " + duration + " fps = " + fps +
                    " width = " + width + " height = " + height);
            // storeVideoSize swaps width and height for rotated files before the values go to the
            // edit layer.
            videoDuration = duration;
            storeVideoSize(width, height);
            editLayer.setVideoInfo2(firstPrepare, videoWidth, videoHeight, videoDuration, fps);

            // preparePlayer builds a fresh player that holds no filters or stickers, so the stored
            // ones are applied here once per initPlayer.
            if (firstPrepare) {
                firstPrepare = false;
                applyFilters();
                applyStickers();
            }
            playerPrepared = true;
            // Re-applying the cut range restarts the range ticker, resumes playback and seeks to
            // the cut start.
            onCutRangeChanged(true, editLayer.getCutStartTime(), editLayer.getCutEndTime());
        }

        @Override
        public void onParameterChangedAt(long l) {
        }

        @Override
        public void onPause(@NotNull MediaPlayer mediaPlayer) {
        }

        @Override
        public void onStart(@NotNull MediaPlayer mediaPlayer) {
        }

        @Override
        public void onStop(@NotNull MediaPlayer mediaPlayer) {
        }
    };

    /**
     * Reuses composingDialog with the processing text. Showing it pauses playback through the
     * callback set in initDialogs.
     */
    private void showProcessDialog() {
        composingDialog.setLoadingText(getContext().getString(R.string.video_process));
        composingDialog.setProgressText("");
        composingDialog.show();
    }

    /**
     * Starts a FrameExtractor over the whole length of currentPath, sized to a quarter of the
     * screen width and available height (1080 wide gives 270). It returns silently when the path
     * is empty, the file is missing or the reader cannot open it.
     */
    private void extractFrames() {
        if (StringUtils.isEmpty(currentPath)) {
            return;
        }
        File file = new File(currentPath);
        if (!file.exists()) {
            return;
        }

        try {
            videoInfoReader = new VideoInfoReader(currentPath);
        } catch (FileNotFoundException e) {
            return;
        }

        long duration = app.util.StringUtils.safeParseLong(videoInfoReader.getDuration());
        // A negative duration from the reader is clamped to 0.
        duration = duration < 0 ? 0 : duration;

        int dstWidth = ScreenMetrics.getInstance().getScreenWidth() / 4;
        int dstHeight = ScreenMetrics.getInstance().getAvailableHeight() / 4;
        // The handler holds the fragment weakly, so messages that arrive after the fragment is
        // gone are dropped.
        EditorHandler handler = new EditorHandler(this);

        String folder = ThumbnailUtils2.getThumbnailDir().getAbsolutePath();
        frameExtractor = new FrameExtractor(dstWidth, dstHeight, handler, currentPath, folder,
                0, duration, 20);
        frameExtractor.start();
    }

    /**
     * Wires tap-to-toggle on the preview and builds a new player for currentPath. When music is
     * set, it extracts the music's audio to audioPath, and in the separate-music modes it also
     * starts the music player. onHiddenChanged calls this again when the fragment is shown and no
     * player exists.
     */
    private void initPlayer() {
        if (!visible) {
            return;
        }
        textureView.setOnClickListener(v -> {
            // Taps toggle playback only while the edit layer is in editing mode and a player
            // exists.
            if (!editLayer.isEditing() || mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        });
        // Reset so the next onPrepared applies filters and stickers to the new player.
        firstPrepare = true;
        preparePlayer(currentPath, 0, 0);
        if (bgmInfo != null) {
            MediaEngine.getInstance().extractAudio(bgmInfo.getPath(), audioPath, TASK_PREVIEW, editorCallback);
            if (editMode == MODE_NORMAL || editMode == MODE_VIDEO_CUT) {
                startBgmMix(bgmInfo.getPath());
            }
        }
    }

    /**
     * Saves the draft, posts a drafts-updated event and opens MainActivity on tab index 2.
     * CLEAR_TOP together with SINGLE_TOP delivers the intent to an existing MainActivity in the
     * task instead of stacking a new one.
     */
    private void saveDraftAndExit() {
        draftManager.saveDraft();
        EventBus.getDefault().post(new DraftsUpdatedEvent());
        ToastUtils.showCustomShortMessage(getResources().getString(R.string.msg_draft_saved));
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("switch_tab_index", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * With music set, shows "name - singer", so name A and singer B gives "A - B". With no singer
     * the dash is dropped, giving "A". With no music, the default title shows and the name view is
     * removed from layout.
     */
    private void updateMusicLabel() {
        TextView name = rootView.findViewById(R.id.music_name);
        TextView defaultText = rootView.findViewById(R.id.music_title);
        if (bgmInfo != null) {
            String music = StringUtils.isEmpty(bgmInfo.getName()) ? "" : bgmInfo.getName();
            String singer = StringUtils.isEmpty(bgmInfo.getSinger()) ? "" : bgmInfo.getSinger();
            defaultText.setVisibility(View.INVISIBLE);
            String text = music + (StringUtils.isEmpty(singer) ? "" : " - ") + singer;
            name.setText(text);
            name.setVisibility(View.VISIBLE);
            name.setSelected(true);
        } else {
            defaultText.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
        }
    }

    /**
     * A draft session in normal or music mode reopens the record screen in draft mode with no
     * transition before this activity finishes. In every other case the activity just finishes.
     */
    private void exitEditor() {
        Activity activity = getActivity();
        if (isDraftPage()) {
            if (editMode == MODE_NORMAL || editMode == MODE_BGM) {
                RecordActivityParams params = new RecordActivityParams.Builder(UIPage.RECORD_DRAFT).build();
                NavigationUtils.navigateToRecord(getActivity(), params);
                activity.overridePendingTransition(0, 0);
            }
        }
        activity.finish();
    }

    /**
     * A draft session silently replays the draft's stored time effect, while a new session applies
     * filterIndex, which starts at 0 and so clears any time effect. A nonzero filterIndex is
     * applied again without silent. Finally every filter in filterMap is added to the new player.
     */
    private void applyFilters() {
        if (isDraftPage()) {
            FilterInfo filterInfo = draftManager.getCurrentDraft().timeFilter;
            if (filterInfo != null) {
                switchEffect(filterInfo.index, true);
            }
        } else {
            switchEffect(filterIndex, false);
        }

        if (filterIndex != 0) {
            switchEffect(filterIndex, false);
        }

        // Filters restored by applyMotionFilters reach the player here, each under its own index.
        if (filterMap.size() > 0) {
            for (int i = 0; i < filterMap.size(); i++) {
                BaseFilter filter = filterMap.valueAt(i);
                mediaPlayer.addFilter(filter.getIndex(), filter);
            }
        }
    }

    /**
     * Rebuilds each sticker the edit layer holds and adds it to the current player through
     * onStickerEdited.
     */
    private void applyStickers() {
        List<StickerInfo> stickerList = editLayer.getStickerInfoList();
        for (StickerInfo stickerInfo : stickerList) {
            onStickerEdited(stickerInfo.getStickerType(), stickerInfo);
        }
    }

    /**
     * Runs from onDestroy. Thumbnails are generated for the draft only when the user did not leave
     * by back, the session is not a draft, no save was asked for and the activity reports its
     * model not ready. Any exception, including a failed cast, is printed and swallowed.
     */
    private void cleanUpTempFiles() {
        try {
            VideoEditorActivity editor = (VideoEditorActivity) getActivity();
            if (!exiting && !isDraftPage() && !saveDraftRequested && !editor.isModelReady()) {
                ThumbnailUtils2.generateThumbnails(draftManager.getDraftId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the music file's base name has special characters, the file is copied into the music
     * directory under the cleaned name with an .mp3 extension, and bgmInfo is pointed at the copy.
     * The base name sits between the last "/" and the last ".", so "/m/x y.m4a" gives "x y". Paths
     * without "/" or "." are left as they are.
     */
    private void copyBgmToCache() {
        if (this.bgmInfo == null) {
            return;
        }
        String path = this.bgmInfo.getPath();
        if (path.contains("/") && path.lastIndexOf(".") != -1) {
            String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            if (StringUtils.containsSpecialChar(name)) {
                name = StringUtils.removeSpecialChars(name);
                String newPath = StorageConfig.getInstance().getMusicDir() + File.separator + name + ".mp3";
                FileUtils.copyFile(path, newPath);
                this.bgmInfo.setPath(newPath);
            }

        }
    }

    /**
     * Builds the ShareDraft used for export and publishing. Filters are created fresh from
     * filterFactory with only their render sections copied, so the export never shares objects
     * with the preview player. Stickers are likewise recreated from their StickerInfo.
     */
    private ShareDraft buildEditParams() {
        ShareDraft.Builder builder = new ShareDraft.Builder();

        List<BaseFilter> filters = new ArrayList<>();
        for (int i = 0; i < filterMap.size(); i++) {
            int filterId = filterMap.keyAt(i);
            BaseFilter baseFilter = filterMap.valueAt(i);
            // filterFactory exists here whenever filterMap has entries, because getOrCreateFilter
            // is the only code that fills the map and it creates the factory first.
            BaseFilter filter = filterFactory.createFilter(filterId);
            filter.setRenderSections(baseFilter.getRenderSections());
            filters.add(filter);
        }
        List<BaseSticker> stickers = new ArrayList<>();
        List<StickerInfo> stickerList = editLayer.getStickerInfoList();
        for (StickerInfo stickerInfo : stickerList) {
            BaseSticker sticker = stickerMap.get(stickerInfo.getStickerId());
            // A live sticker's own scale wins. Otherwise the scale is the stored scale times the
            // editing factor, so 0.5 and 2 give 1.0.
            float scale = stickerInfo.getScale() * stickerInfo.getEditingFactor();
            if (sticker != null) {
                scale = sticker.getStickerScale();
            }
            BaseSticker baseSticker = createSticker(
                    StickerFactory.Companion.getInstance().getStickerType(stickerInfo.getIndex()),
                    stickerInfo, scale);
            if (baseSticker != null) {
                stickers.add(baseSticker);
            }
        }
        // A plain cut exports nothing new, so currentPath is handed on as the video. Every other
        // case points at the export target finalVideoPath.
        String videoPath = isCutOnly() ? currentPath : finalVideoPath;

        // A cover chosen in the edit layer replaces the one read from the draft, but only when it
        // is non-empty.
        if (!StringUtils.isEmpty(editLayer.getVideoCoverPath())) {
            coverPath = editLayer.getVideoCoverPath();
        }

        return builder
                .setFilters(filters)
                .setStickers(stickers)
                .setPreviewPath(currentPath)
                .setCutVideoPath(cutVideoPath)
                .setVideoPath(videoPath)
                .setTag(videoPath)
                .setWidth(videoWidth)
                .setHeight(videoHeight)
                .setMaxDuration(videoDuration)
                .setDraftId(draftManager.getDraftId())
                .setExternalUpload(isDraftPage())
                .setBgmInfo(bgmInfo)
                .setBgmMuxed(bgmMuxed)
                .setCutOnly(editMode == MODE_VIDEO_CUT)
                .setCutStart(editLayer.getCutStartTime())
                .setCutEnd(editLayer.getCutEndTime())
                .setCoverPath(coverPath)
                .setCoverTime((float) editLayer.getCoverTime())
                .setCoverSubtitle(editLayer.getCoverSubtitle())
                .setCooperator(editMode == MODE_MATCHED_BGM ? bgmInfo.getCooperator() : "")
                .setRecordingCooperator(editMode == MODE_MATCHED_BGM ? bgmInfo.getCooperator_recording() : "")
                .setFaceUIds(draftManager.getFaceUIds())
                .setClubId(clubInfo != null ? clubInfo.club_id : null)
                .build();
    }

    /**
     * Runs from onCreate before any view exists. It reads the launch params, lets a draft session
     * override music, club and cover from the current draft, computes the working paths, picks
     * editMode and restores the stored motion filters.
     */
    private void readArguments() {
        rangeTicker = new RangeTicker(50, this);
        draftManager = DraftManager.getInstance();

        boolean fromCut = false;
        Bundle args = getArguments();
        if (args != null) {
            // params is read without a null check. The bundle is expected to carry it under
            // "extra_video_editor".
            VideoEditorActivityParams params = (VideoEditorActivityParams) args.getSerializable("extra_video_editor");
            bgmInfo = params.getBGMInfo();
            this.savedBgmInfo = bgmInfo;
            currentPath = params.getUrl();
            this.originalPath = currentPath;
            fromPage = params.getFromPage();
            toPage = params.getToPage();
            fromCut = fromPage == UIPage.VIDEO_CUT;
            clubInfo = (params.getClubInfo() != null ? params.getClubInfo() : null);
        }

        // initPaths needs fromPage and originalPath from above. In a draft session it replaces
        // both paths with the draft's.
        initPaths();

        if (fromPage == UIPage.RECORD_DRAFT) {
            // In a draft session the cut-only decision comes from the draft's isExternalUpload
            // flag, and bgmInfo2 replaces the music from the params.
            fromCut = draftManager.getCurrentDraft().isExternalUpload;
            bgmInfo = draftManager.getCurrentDraft().bgmInfo2;
            savedBgmInfo = bgmInfo;
            clubInfo = draftManager.getCurrentDraft().clubInfo;
            coverPath = draftManager.getCurrentDraft().coverPath;
        }

        // Without a source video the activity is finished and the rest of the setup is skipped, so
        // editMode stays 0.
        if (StringUtils.isEmpty(originalPath)) {
            if (getActivity() != null){
                getActivity().finish();
            }
            return;
        }

        if (bgmInfo != null) {
            this.bgmSeekPosition = bgmInfo.getSeek();
        }

        // Cut mode wins. Otherwise a current draft with no bgmInfo means normal mode; that field
        // is checked, not bgmInfo2. Otherwise the mode is matched music when the music isMatch,
        // and plain music if not.
        if (fromCut) {
            editMode = MODE_VIDEO_CUT;
        } else if (draftManager.getCurrentDraft().bgmInfo == null) {
            editMode = MODE_NORMAL;
        } else {
            editMode = bgmInfo != null && bgmInfo.isMatch() ? MODE_MATCHED_BGM : MODE_BGM;
        }

        applyMotionFilters();
    }

    /**
     * composingDialog pauses playback while shown and resumes it on dismiss, so processing runs
     * over a still preview. muxDialog has no callback. Neither dialog can be closed by back or by
     * a tap outside it.
     */
    private void initDialogs() {
        composingDialog = new ProgressDialog(getActivity());
        composingDialog.setLoadingText(getResources().getString(R.string.video_composing));
        composingDialog.setProgressText("");
        composingDialog.setCancelable(false);
        composingDialog.setCanceledOnTouchOutside(false);
        composingDialog.setCallback(new ProgressCallback() {
            @Override
            public void onDismissed() {
                resumePlayback();
            }

            @Override
            public void onShown() {
                pausePlayback();
            }
        });

        muxDialog = new ProgressDialog(getActivity());
        muxDialog.setLoadingText(getResources().getString(R.string.video_composing));
        muxDialog.setProgressText("");
        muxDialog.setCancelable(false);
        muxDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * For drafts only: restores the edit layer, jumps to publish when the draft was opened with
     * that target, and shows the continue button in normal and music modes. onCreateView calls
     * this before initPlayer, so videoWidth, videoHeight and videoDuration are still 0 when
     * buildEditParams runs here.
     */
    private void applyDraftState() {
        if (isDraftPage()) {
            editLayer.applyDraft(draftManager.getCurrentDraft());
            if (toPage == UIPage.VIDEO_PUBLISH) {
                ((VideoEditorActivity) getActivity()).openPublish(false, buildEditParams());
            }
            if (editMode == MODE_NORMAL || editMode == MODE_BGM) {
                continueButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the draft's motion filters: each FilterInfo sets the filter's start and adds one
     * end render point. Entries with the same index share one filter through getOrCreateFilter. If
     * the factory returns null for an index, the remaining entries are skipped. The player gets
     * these filters later in applyFilters.
     */
    private void applyMotionFilters() {
        List<FilterInfo> motionFilters = draftManager.getCurrentDraft().motionFilters;
        if (!isDraftPage() || StringUtils.isEmpty(motionFilters)) {
            return;
        }
        int size = motionFilters.size();
        for (int i = 0; i < size; i++) {
            FilterInfo filterInfo = motionFilters.get(i);
            BaseFilter filter = getOrCreateFilter(filterInfo.index);
            if (filter == null) {
                return;
            }
            filter.setEffectStartTimestamp(filterInfo.start);
            filter.addRenderSectionPts(filterInfo.end);
        }
    }

    /**
     * Working files live in the draft folder and share one prefix T, the current time in
     * milliseconds, as in T-cut-video.mp4 and T-mux-video.mp4.
     */
    private void initPaths() {
        long timestamp = System.currentTimeMillis();
        File draftsDir = ThumbnailUtils2.getDraftDir(draftManager.getDraftId());
        cacheDir = draftsDir.getAbsolutePath();
        if (fromPage == UIPage.RECORD_DRAFT) {
            currentPath = draftManager.getCurrentDraft().currentPath;
            originalPath = draftManager.getCurrentDraft().currentPath;
            finalVideoPath = draftManager.getCurrentDraft().finalVideoPath;
        } else {
            finalVideoPath = cacheDir + "/" + timestamp + "-final.mp4";
        }
        // The reverse file sits next to the source. Every ".mp4" in the path is replaced, so
        // /d/clip.mp4 gives /d/clip_reverse.mp4, and a path without ".mp4" gets the suffix
        // appended.
        reversePath = originalPath.contains(".mp4") ? originalPath.replace(".mp4", "_reverse.mp4")
                : originalPath + "_reverse.mp4";
        cutVideoPath = cacheDir + "/" + timestamp + "-cut-video.mp4";
        muxVideoPath = cacheDir + "/" + timestamp + "-mux-video.mp4";
        audioPath = cacheDir + "/" + timestamp + "-mp4-audio.mp4";
    }

    private boolean isDraftPage() {
        return fromPage != null && fromPage == UIPage.RECORD_DRAFT;
    }

    /**
     * A cut-only session with no music mixed in and no stickers needs no export. startBgmMix sets
     * bgmMuxed, so choosing music in cut mode forces an export.
     */
    private boolean isCutOnly() {
        return editMode == MODE_VIDEO_CUT && !bgmMuxed && stickerMap.size() == 0;
    }

    /**
     * Writes the current edit into the draft manager. Each render section of each filter becomes
     * its own FilterInfo, so a filter with two sections gives two entries with the same index. The
     * time effect keeps its index and start.
     */
    private void collectEditData() {
        ArrayList<FilterInfo> motionFilters = new ArrayList<>();
        for (int i = 0; i < filterMap.size(); i++) {
            int key = filterMap.keyAt(i);
            BaseFilter value = filterMap.valueAt(i);
            ArrayList<TimeSection> renderSections = value.getRenderSections();
            if (StringUtils.isEmpty(renderSections)) {
                continue;
            }
            for (TimeSection section : renderSections) {
                FilterInfo filterInfo = new FilterInfo(key, section.getStart(),
                        section.getEnd());
                motionFilters.add(filterInfo);
            }
        }
        List<StickerInfo> stickerList = editLayer.getStickerInfoList();
        FilterInfo timeFilter = new FilterInfo();
        timeFilter.index = filterIndex;
        timeFilter.start = (long) editLayer.getTimeFilterStart();

        float musicVolumeLeft = 0;
        float musicVolumeRight = 0;
        double musicVolume = editLayer.getMusicVolume();
        // The signed slider is split in two. A positive value goes to the right field, and zero or
        // negative goes to the left field as its absolute value, so -0.4 gives left 0.4 and right
        // 0.
        if (musicVolume > 0) {
            musicVolumeRight = (float) musicVolume;
        } else {
            musicVolumeLeft = (float) Math.abs(musicVolume);
        }
        long cutStartTime = editLayer.getCutStartTime();
        long cutEndTime = editLayer.getCutEndTime();
        long coverTime = editLayer.getCoverTime();
        String coverSubtitle = editLayer.getCoverSubtitle() != null ? editLayer.getCoverSubtitle().toString() : "";
        String coverPath = editLayer.getVideoCoverPath();
        boolean cutMode = editMode == MODE_VIDEO_CUT;
        String videoPath = isCutOnly() ? currentPath : finalVideoPath;
        // With reverse on, the draft keeps the forward source. Reopening the draft plays forward
        // and then turns reverse back on from the stored time effect.
        String currentPathString = reverseMode ? originalPath : currentPath;
        draftManager.updateDetails(bgmInfo, coverPath, currentPathString, videoPath,
                cutMode, musicVolumeLeft, musicVolumeRight,
                motionFilters, timeFilter, stickerList, cutStartTime, cutEndTime,
                coverTime, coverSubtitle, clubInfo);
    }

    /**
     * A cut-only session skips export and goes straight to saving or publishing. Otherwise
     * MediaEngine exports to finalVideoPath. On code 200 the dialog closes and saving or
     * publishing follows; onError closes the dialog and shows a failure toast.
     */
    private void exportVideo() {
        if (isCutOnly()) {
            if (saveDraftRequested) {
                saveDraftAndExit();
            } else {
                ((VideoEditorActivity) getActivity()).openPublish(true, buildEditParams());
            }
            return;
        }

        MediaEngine.VideoProcessListener listener = new MediaEngine.VideoProcessListener() {
            @Override
            public void onFinished(int code, ShareDraft shareDraft) {
                if (code == 200) {
                    muxDialog.dismiss();
                    if (saveDraftRequested) {
                        // Work after the export is posted through rootView so it runs on the main
                        // thread.
                        rootView.post(() -> saveDraftAndExit());
                    } else {
                        rootView.post(() -> {
                            VideoEditorActivity editor = (VideoEditorActivity) getActivity();
                            ShareDraft editorParams = buildEditParams();
                            editor.openPublish(true, editorParams);
                        });
                    }
                }
            }

            @Override
            public void onStart() {
                muxDialog.show();
            }

            @Override
            public void onError() {
                muxDialog.dismiss();
                rootView.post(() -> {
                    ToastUtils.showCustomLongRes(R.string.recording_mux_fail);
                });
            }
        };

        MediaEngine.getInstance().exportEdit(buildEditParams(), listener);
    }

    /**
     * Pauses both players and stops the range ticker. The play icon changes only in editing mode.
     */
    private void pausePlayback() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }

        if (bgmPlayer != null) {
            bgmPlayer.pause();
        }
        if (editLayer.isEditing()) {
            playerStatusView.setImageResource(R.drawable.player_play);
        }
        if (this.rangeTicker != null) {
            rangeTicker.stop();
        }
    }

    /**
     * Does nothing while hidden or while composingDialog is showing, so a running job stays behind
     * a still preview. The players start only once prepared, but the ticker is restarted either
     * way.
     */
    private void resumePlayback() {
        if (!visible) {
            return;
        }
        if (composingDialog.isShowing()) {
            return;
        }
        playEnded = false;
        if (this.playerPrepared) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.start();
                if (bgmPlayer != null) {
                    bgmPlayer.start();
                }
                playerStatusView.setImageResource(R.drawable.player_pause);
            }
        }
        if (this.rangeTicker != null) {
            rangeTicker.start();
        }
    }

    /**
     * Returns false when a reverse job is already running, so repeated selection starts only one
     * job. The job always reads the forward source originalPath.
     */
    private boolean startReverseTask() {
        if (!reverseGenerating) {
            reverseGenerating = true;
            MediaEngine.getInstance().processVideo(originalPath, reversePath, TASK_REVERSE, editorCallback);
            return true;
        }
        return false;
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 when no player exists.
        return mediaPlayer == null ? 0 : (int) mediaPlayer.getCurrentPosition();
    }

    /**
     * Returns true on every path, so the host never handles back itself. An open sub-editor takes
     * the press, and cut mode always asks before exiting. Otherwise the editor exits at once when
     * no motion filter and no time effect are set, and asks first when any is.
     */
    @Override
    public boolean onBackPressed() {
        if (this.editLayer.isCurrentEditorActive()) {
            return true;
        } else {
            if (this.editMode == MODE_VIDEO_CUT) {
                new MessageDialog(getActivity())
                        .setMessage(R.string.video_cut_quit).setCancelAndConfirm(R.string.cancel,
                        null, R.string.exit, view -> exitEditor()
                ).show();
                return true;
            }

            this.exiting = true;
            if (this.filterMap.size() <= 0 && this.filterIndex == 0) {
                this.exitEditor();
                return true;
            } else {
                new MessageDialog(getActivity())
                        .setMessage(R.string.video_editer_has_filter_exit_message)
                        .setCancelAndConfirm(R.string.cancel, null, R.string.confirm,
                                view -> this.exitEditor())
                        .show();
                return true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that count as a double click are dropped.
        if (AnimationHelper.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.panel_back:
            // The continue button goes the same way as back.
            case R.id.record_continue:
                onBackPressed();
                break;
            case R.id.edit_effect:
                AppAnalytics.logEvent(AnalyticsEvents.tapEffectsClick, null);
                editLayer.switchEditor(EditorMode.FILTER);
                break;
            case R.id.edit_cut:
                AppAnalytics.logEvent("record_edit_clip", null);
                editLayer.switchEditor(EditorMode.CUT);
                break;
            case R.id.edit_cover:
                AppAnalytics.logEvent("record_edit_cover", null);
                editLayer.switchEditor(EditorMode.COVER);
                break;
            case R.id.edit_music:
                AppAnalytics.logEvent(AnalyticsEvents.tapSelectMusic, null);
                editLayer.applyMusic(bgmInfo);
                editLayer.switchEditor(EditorMode.MUSIC);
                break;
            case R.id.edit_sticker:
                AppAnalytics.logEvent("record_ui_stick_click", null);
                editLayer.switchEditor(EditorMode.STICKER);
                break;
            case R.id.edit_subtitle:
                AppAnalytics.logEvent("record_ui_subtitle_click", null);
                editLayer.switchEditor(EditorMode.SUBTITLE);
                break;
            case R.id.save_draft:
                AppAnalytics.logEvent(AnalyticsEvents.saveToDraft, null);
                // The draft data is collected before export, so both saving and publishing use the
                // current edit.
                collectEditData();
                saveDraftRequested = true;
                exportVideo();
                break;
            case R.id.next_publish:
                AppAnalytics.logEvent("record_edit_next", null);
                collectEditData();
                exportVideo();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments();
    }

    /**
     * Views are bound before the dialogs and draft state use them. Draft state is applied before
     * initPlayer so the edit layer already holds the restored stickers when onPrepared calls
     * applyStickers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_editor, container, false);
        this.bindViews(rootView);
        this.initDialogs();
        this.applyDraftState();
        this.initPlayer();
        this.extractFrames();
        return rootView;
    }

    /**
     * Both players and the ticker are released before cleanUpTempFiles runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        releaseBgmPlayer();
        if (rangeTicker != null) {
            rangeTicker.stop();
            rangeTicker = null;
        }

        cleanUpTempFiles();
    }

    /**
     * Hiding pauses playback. Showing again rebuilds the player if none exists and otherwise
     * resumes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            visible = false;
            pausePlayback();
        } else {
            visible = true;
            if (mediaPlayer == null) {
                initPlayer();
            } else {
                resumePlayback();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();

        resumePlayback();
    }

    @Override
    public void seekTo(int progress) {
        // In music mode the video goes to the cut start and the music player takes the requested
        // position. Otherwise the video takes the position and the music goes to its stored seek,
        // so seekTo(3000) seeks the video to 3000 and the music to bgmInfo.getSeek().
        playEnded = false;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.seekTo(editLayer.isMusicMode() ? editLayer.getCutStartTime() : progress);
        }
        if (this.bgmPlayer != null && this.bgmInfo != null) {
            bgmPlayer.seekTo(editLayer.isMusicMode() ? progress : this.bgmInfo.getSeek());
        }
    }

    /**
     * Replaces any music player with a new one on path and starts it. bgmMuxed is set as soon as a
     * path is given. Once the player is prepared, the cut range is applied again and MediaEngine
     * mixes the music with the signed volume split as in collectEditData.
     */
    private void startBgmMix(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }

        bgmMuxed = true;
        releaseBgmPlayer();

        bgmPlayer = new VideoPlayer(getActivity(), true);
        bgmPlayer.setVolume(1.0F);
        bgmPlayer.setOnPreparedListener(() -> {
            onCutRangeChanged(true, editLayer.getCutStartTime(), editLayer.getCutEndTime());
            double musicVolume = editLayer.getMusicVolume();
            if (musicVolume > 0) {
                MediaEngine.getInstance().mixBgm(bgmInfo.getPath(), bgmInfo.getSeek(), musicVolume, 0D);
            } else {
                MediaEngine.getInstance().mixBgm(bgmInfo.getPath(), bgmInfo.getSeek(), 0D, Math.abs(musicVolume));
            }
        });
        // Runs after the new player exists, so in the separate-music modes the slider level
        // replaces the 1.0 set just above.
        applyMusicVolume();
        bgmPlayer.setDataSource(path);
        bgmPlayer.start();
    }

    /**
     * Returns the map entry with the same id, or creates a new instance and stores it. Callers look in
     * the map first when they need the existing filter.
     */
    private BaseFilter getOrCreateFilter(int filterId) {
        // The factory is created on first use.
        if (filterFactory == null) {
            filterFactory = new FilterFactory();
        }
        BaseFilter baseFilter = filterMap.get(filterId);
        if (baseFilter == null) {
            baseFilter = filterFactory.createFilter(filterId);
            filterMap.put(filterId, baseFilter);
        }
        return baseFilter;
    }

    /**
     * Removes every filter from the player, empties the map and resets the time effect to 0, which
     * ends reverse, slow motion and repeat.
     */
    @Override
    public void clearEffects() {
        for (int i = 0; i < filterMap.size(); i++) {
            BaseFilter filter = filterMap.valueAt(i);
            mediaPlayer.removeFilter(filter.getIndex());
        }
        filterMap.clear();
        switchEffect(0, false);
    }

    @Override
    public void pauseAtCutStart() {
        pausePlayback();
        seekTo((int) editLayer.getCutStartTime());
    }

    /**
     * A rotation of 90 or 270 degrees swaps the sides, so a 1920 by 1080 frame rotated by 90 is
     * stored as 1080 wide and 1920 high.
     */
    private void storeVideoSize(int width, int height) {
        int degree = MediaUtil.getRotateDegree(currentPath);
        if (degree % 180 != 0) {
            videoWidth = height;
            videoHeight = width;
        } else {
            videoWidth = width;
            videoHeight = height;
        }
    }

    /**
     * Builds the preview TextureView in code and gives it to the edit layer, then registers
     * clicks. editMode is already set by readArguments: cut mode hides the cut and effect buttons,
     * and matched-music mode hides cut and all music controls.
     */
    private void bindViews(View rootView) {
        this.rootView = rootView;
        this.editLayer = rootView.findViewById(R.id.edit_layer);
        editLayer.setOnEditLayerListener(this);
        this.editPanel = rootView.findViewById(R.id.edit_panel);
        editLayer.setEditPanel(editPanel, rootView.findViewById(R.id.edit_top_bar));
        this.textureView = new TextureView(getActivity());
        this.editLayer.setTextureView(this.textureView);
        this.playerStatusView = editLayer.findViewById(R.id.player_status);
        // Pauses only when the player is playing and has not ended. Every other state resumes.
        this.playerStatusView.setOnClickListener(v -> {
            if (this.mediaPlayer.isPlaying() && !this.playEnded) {
                this.pausePlayback();
            } else {
                this.resumePlayback();
            }
        });
        this.continueButton = rootView.findViewById(R.id.record_continue);
        this.continueButton.setOnClickListener(this);
        rootView.findViewById(R.id.panel_back).setOnClickListener(this);
        rootView.findViewById(R.id.edit_cut).setOnClickListener(this);
        rootView.findViewById(R.id.edit_effect).setOnClickListener(this);
        rootView.findViewById(R.id.edit_cover).setOnClickListener(this);
        rootView.findViewById(R.id.edit_music).setOnClickListener(this);
        rootView.findViewById(R.id.save_draft).setOnClickListener(this);
        rootView.findViewById(R.id.next_publish).setOnClickListener(this);
        rootView.findViewById(R.id.edit_sticker).setOnClickListener(this);
        rootView.findViewById(R.id.edit_subtitle).setOnClickListener(this);
        if (editMode == MODE_VIDEO_CUT) {
            rootView.findViewById(R.id.edit_cut).setVisibility(View.GONE);
            rootView.findViewById(R.id.edit_cut_tip).setVisibility(View.GONE);
            rootView.findViewById(R.id.edit_effect).setVisibility(View.GONE);
            rootView.findViewById(R.id.edit_effect_tip).setVisibility(View.GONE);
        } else if (editMode == MODE_MATCHED_BGM) {
            rootView.findViewById(R.id.edit_cut).setVisibility(View.GONE);
            rootView.findViewById(R.id.edit_cut_tip).setVisibility(View.GONE);
            rootView.findViewById(R.id.music_name).setVisibility(View.GONE);
            rootView.findViewById(R.id.music_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.edit_music).setVisibility(View.GONE);
        }
        this.updateMusicLabel();
    }

    /**
     * The slider is signed. A positive value gives the music that level and mutes the video's
     * sound; zero or negative gives the music 0 and the video its absolute value. Without music
     * the video plays at 1. So 0.6 gives music 0.6 and video 0, and -0.3 gives music 0 and video
     * 0.3.
     */
    @Override
    public void applyMusicVolume() {
        float bgmVolume = 0;
        float videoVolume;
        if (bgmInfo == null) {
            videoVolume = 1;
        } else {
            double musicVolume = editLayer.getMusicVolume();
            if (musicVolume > 0) {
                bgmVolume = (float) musicVolume;
                videoVolume = 0;
            } else {
                videoVolume = (float) Math.abs(musicVolume);
            }
        }

        if (editMode != MODE_NORMAL && editMode != MODE_VIDEO_CUT) {
            // the background music is already muxed into the video track
            if (mediaPlayer != null) {
                mediaPlayer.setVideoVolume(bgmVolume);
            }
            MediaEngine.getInstance().setBgmVolume(bgmVolume);
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.setVideoVolume(videoVolume);
            }
            // With a separate music player, its level is set and MediaEngine mixes both levels,
            // and the method returns here.
            if (bgmInfo != null && bgmPlayer != null) {
                bgmPlayer.setVolume(bgmVolume);
                MediaEngine.getInstance().mixBgm(bgmInfo.getPath(),
                        bgmInfo.getSeek(),
                        bgmVolume, videoVolume);
                return;
            }
            // With no separate music player, the engine's level follows the video level.
            MediaEngine.getInstance().setBgmVolume(videoVolume);
        }
    }

    private void preparePlayer(String currentPath, int cutStartTime, int cutEndTime) {
        if (StringUtils.isEmpty(currentPath)) {
            return;
        }
        // The old player is released, so every filter and sticker added to it is lost. onPrepared
        // adds them again only when firstPrepare is true.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.mediaPlayer = new PlayerKit(getActivity(), false);
        this.mediaPlayer.setInputResource(currentPath);
        this.mediaPlayer.setOnPlayStateListener(this.playStateListener);
        this.mediaPlayer.setPreviewDisplay(this.textureView);
        this.mediaPlayer.prepare();
        this.applyMusicVolume();
    }

    /**
     * Effect 0 clears all three flags. The order matters: applySpeed and applyRepeat read the
     * previous filterIndex to undo the old effect before filterIndex takes the new value. When a
     * reverse job was started, playback stays paused behind its dialog; otherwise it resumes.
     */
    private void switchEffect(int ptsType, boolean silent) {
        if (ptsType == 0) {
            repeatMode = false;
            speedMode = false;
            reverseMode = false;
        }
        boolean switchReverse = switchReverse(ptsType);
        applySpeed(ptsType, silent);
        applyRepeat(ptsType, silent);
        this.filterIndex = ptsType;
        if (!switchReverse) {
            resumePlayback();
        }
    }

    /**
     * Accepts music picked on another screen. Music shorter than the video by 200 or more is
     * refused, so with a 10000 video, 9800 is rejected and 9801 accepted. Separate-music modes
     * just start the music player. Muxed modes delete the old audio, take new timestamped paths
     * and start the TASK_COMPOSE chain with extraction behind the processing dialog.
     */
    public void onBgmResult(Intent data) {
        if (data == null) {
            return;
        }

        VideoEditorActivityParams params = (VideoEditorActivityParams) data.getSerializableExtra("extra_video_editor");
        BGMInfo bgmInfo = params.getBGMInfo();
        if (bgmInfo == null) {
            return;
        }
        long delta = bgmInfo.getDuration() - videoDuration;
        if (delta <= -200) {
            ToastUtils.showCustomShortMessage(getResources().getString(R.string.record_bgm_change_limit));
            return;
        }
        this.bgmInfo = bgmInfo;
        copyBgmToCache();
        updateMusicLabel();
        editLayer.applyMusic(this.bgmInfo);

        if (editMode == MODE_NORMAL || editMode == MODE_VIDEO_CUT) {
            startBgmMix(this.bgmInfo.getPath());
        } else {
            // The old extracted audio is deleted before audioPath moves to a new name.
            FileUtils.deletePath(audioPath);
            long timestamp = System.currentTimeMillis();
            muxVideoPath = cacheDir + "/" + timestamp + "-mux-video.mp4";
            audioPath = cacheDir + "/" + timestamp + "-mp4-audio.mp4";

            showProcessDialog();
            MediaEngine.getInstance().extractAudio(this.bgmInfo.getPath(), audioPath, TASK_COMPOSE, editorCallback);
        }
    }

    /**
     * The background bitmap is read from app assets at the sticker path, padding comes from the
     * factory by sticker index, and the text is drawn in black with the default bold typeface. A
     * missing asset throws IOException, which createSticker turns into null.
     */
    private TextSticker createTextSticker(StickerInfo stickerInfo, float stickerScale) throws IOException {
        TextSticker textSticker = new TextSticker();
        textSticker.setAlwaysKeepEffect(false);
        StickerVideoInfo view = new StickerVideoInfo();
        view.setDegree(stickerInfo.getDegree());
        view.setScale(stickerScale);
        view.setXPosition(stickerInfo.getXPosition());
        view.setYPosition(stickerInfo.getYPosition());
        try (InputStream stream = getContext().getAssets().open(stickerInfo.getStickerPath())) {
            view.setBitmap(BitmapFactory.decodeStream(stream));
        }
        view.setText(stickerInfo.getText());
        view.setStartTime(stickerInfo.getStartTime());
        view.setEndTime(stickerInfo.getEndTime());
        view.setStickerPath(stickerInfo.getStickerPath());
        view.setTextSize(stickerInfo.getTextSize());
        Padding textPadding = StickerFactory.Companion.getInstance().getTextPadding(stickerInfo.getIndex());
        StickerVideoInfo.TextPadding padding = new StickerVideoInfo.TextPadding(textPadding.getTop(),
                textPadding.getBottom(),
                textPadding.getLeft(),
                textPadding.getRight());
        view.setTextPadding(padding);
        TextSticker.Text text = new TextSticker.Text(view, false, false, Color.BLACK, Typeface.DEFAULT_BOLD, 0);
        textSticker.setText(text, view);
        return textSticker;
    }

    /**
     * Returns true only when a new reverse job was started. Turning reverse on uses reversePath at
     * once if the file exists and otherwise starts the job; turning it off returns to
     * originalPath. Nothing changes when the wanted state is already in effect.
     */
    private boolean switchReverse(int ptsType) {
        // effect 1 plays the video reversed
        reverseMode = ptsType == 1;
        boolean start = false;
        if (reverseMode && !reverseActive) {
            if (new File(reversePath).exists()) {
                reverseActive = true;
                editLayer.applyFilter();
                currentPath = reversePath;
                mediaPlayer.switchPlayerSource(currentPath);
            } else {
                start = startReverseTask();
                if (start) {
                    showProcessDialog();
                }
            }
        } else if (!reverseMode && reverseActive) {
            reverseActive = false;
            editLayer.applyFilter();
            currentPath = originalPath;
            mediaPlayer.switchPlayerSource(currentPath);
        }
        return start;
    }

    /**
     * The sticker shows from its start time up to its end time as one render section. Decode
     * errors are only logged, and the sticker is returned anyway.
     */
    private PngSeqSticker createPngSticker(StickerInfo stickerInfo, float stickerScale) {
        PngSeqSticker sticker = new PngSeqSticker();
        sticker.setAlwaysKeepEffect(false);
        sticker.setX(stickerInfo.getXPosition());
        sticker.setY(stickerInfo.getYPosition());
        sticker.setScale(stickerScale);
        sticker.setAnimationSource(stickerInfo.getStickerPath(), new AnimationCallback() {
            @Override
            public void onDecodeSuccess(@NotNull AnimationSticker sticker, @NotNull AnimationSticker.StickerType type) {

            }

            @Override
            public void onDecodeSuccess(@NotNull AnimationSticker.StickerType type) {

            }

            @Override
            public void onDecodeError() {
                LogUtils.logWtf(TAG, "[onDecodeError]");
            }
        }, stickerInfo.getDegree());
        sticker.setEffectStartTimestamp(stickerInfo.getStartTime());
        sticker.addRenderSectionPts(stickerInfo.getEndTime());
        return sticker;
    }

    @Override
    public void releaseBgmPlayer() {
        if (bgmPlayer != null){
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    /**
     * The edit layer passes the chosen effect as position. It is used as the effect index and
     * logged as "t" plus the index, so 2 gives "t2".
     */
    @Override
    public void onSeek(int position) {
        switchEffect(position, false);
        Bundle bundle = new Bundle();
        bundle.putString("effectid", "t" + (position - 0));
        AppAnalytics.logEvent(AnalyticsEvents.tapEffectsUse, bundle);
    }

    /**
     * When slow motion was the previous effect, the engine range goes back to full length at speed
     * 1.0 and speed segment 0 is removed from the player. For effect 2 a new segment of
     * SPEED_LENGTH from the time-effect start plays at 0.33, and unless silent the player seeks to
     * its start.
     */
    private void applySpeed(int ptsType, boolean silent) {
        // effect 2 is the slow motion segment
        if (filterIndex == 2) {
            MediaEngine.getInstance().setSpeedRange(0.0, mediaPlayer.getVideoDuration(), 1.0);
            if (mediaPlayer != null) {
                mediaPlayer.removeVideoSpeed(0);
            }
        }
        speedMode = ptsType == 2;
        if (speedMode && mediaPlayer != null) {
            long startTime = (long) editLayer.getTimeFilterStart();
            long curDuration = SPEED_LENGTH;
            // Near the end the segment shrinks, and it never goes negative. With duration 5000 and
            // start 4500 the length is 500; with start 5200 it is -200, clamped to 0.
            if (startTime + SPEED_LENGTH > videoDuration) {
                curDuration = videoDuration - startTime;
            }
            curDuration = curDuration < 0 ? 0 : curDuration;
            MediaEngine.getInstance().setSpeedRange(startTime, curDuration, 0.33);
            mediaPlayer.setVideoSpeed(0, startTime, curDuration, 0.33F);
            if (!silent) {
                seekTo((int) startTime);
            }
        }
    }

    /**
     * Builds the sticker at its stored scale times the editing factor, adds it to the player and
     * records it by id. A repeated id only replaces the map entry; onStickerSelected is what takes
     * a sticker off the player.
     */
    @Override
    public void onStickerEdited(int stickerType, StickerInfo stickerInfo) {
        BaseSticker baseSticker = createSticker(stickerType, stickerInfo,
                stickerInfo.getScale() * stickerInfo.getEditingFactor());
        if (mediaPlayer != null && baseSticker != null) {
            mediaPlayer.addSticker(baseSticker);
            stickerMap.put(stickerInfo.getStickerId(), baseSticker);
        }
    }

    /**
     * selected false starts recording a motion filter: the filter is created and added if needed,
     * its start set to the current position and kept on, and playback resumes unless the video has
     * ended. selected true ends the recording by adding an end point at the current position.
     * Either way the filter stops being forced on.
     */
    @Override
    public void onPlayStateChanged(int filterId, boolean selected) {
        if (selected) {
            recordingFilter = false;
            BaseFilter filter = filterMap.get(filterId);
            boolean added = filter.addRenderSectionPts(mediaPlayer.getCurrentPosition());
            // A failed end point resets the edit layer, and a filter left with no sections is
            // dropped from the map and the player.
            if (added) {
                pausePlayback();
                Bundle bundle = new Bundle();
                bundle.putString("effectid", "f" + filterId);
                AppAnalytics.logEvent(AnalyticsEvents.tapEffectsUse, bundle);
            } else {
                editLayer.resetFilter();
                if (filter.getRenderSections().size() == 0) {
                    filterMap.remove(filterId);
                    mediaPlayer.removeFilter(filter.getIndex());
                }
            }
            filter.setAlwaysKeepEffect(false);
        } else {
            recordingFilter = true;
            BaseFilter filter = filterMap.get(filterId);
            if (filter == null) {
                filter = getOrCreateFilter(filterId);
                mediaPlayer.addFilter(filter.getIndex(), filter);
            }
            filter.setEffectStartTimestamp(mediaPlayer.getCurrentPosition());
            filter.setAlwaysKeepEffect(true);
            if (!playEnded) {
                resumePlayback();
            }
        }
    }

    /**
     * Takes the sticker's rendered copy off the player and out of the map, if one exists.
     */
    @Override
    public void onStickerSelected(StickerInfo stickerInfo) {
        BaseSticker sticker = stickerMap.get(stickerInfo.getStickerId());
        if (sticker != null) {
            mediaPlayer.removeSticker(sticker);
            stickerMap.remove(stickerInfo.getStickerId());
        }
    }

    /**
     * Type 2 gives an image sticker, 1 a PNG sequence and 4 text. Any other type, or an asset that
     * cannot be read, gives null, which every caller skips.
     */
    private BaseSticker createSticker(int stickerType, StickerInfo stickerInfo, float stickerScale) {
        try {
            if (stickerType == 2) {
                return createImageSticker(stickerInfo, stickerScale);
            } else if (stickerType == 1) {
                return createPngSticker(stickerInfo, stickerScale);
            } else if (stickerType == 4) {
                return createTextSticker(stickerInfo, stickerScale);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When repeat was the previous effect, the engine range and player repeat segment 0 are
     * removed. For effect 3 the segment is REPEAT_LENGTH, shortened to end 100 before the video
     * end, with one repeat per 600 of length and at least one. The player loops endTime /
     * repeatTimes.
     */
    private void applyRepeat(int ptsType, boolean silent) {
        // effect 3 repeats a short segment
        if (filterIndex == 3) {
            MediaEngine.getInstance().setRepeatRange(0.0, mediaPlayer.getVideoDuration(), 0);
            if (mediaPlayer != null) {
                mediaPlayer.removeVideoRepeat(0);
            }
        }
        repeatMode = ptsType == 3;
        if (repeatMode && mediaPlayer != null) {
            long startTime = (long) editLayer.getTimeFilterStart();
            long endLine = videoDuration - 100;
            long endTime = REPEAT_LENGTH;
            if (startTime + REPEAT_LENGTH >= endLine) {
                endTime = endLine - startTime;
            }
            endTime = endTime < 0 ? 0 : endTime;
            // 1800 gives 3 repeats of 600. With duration 2000 and start 500, the end line is 1900,
            // so the segment is 1400 with 2 repeats of 700.
            int repeatTimes = Math.max(1, (int) (endTime / 600));
            MediaEngine.getInstance().setRepeatRange(startTime, endTime, repeatTimes);
            mediaPlayer.setVideoRepeat(0, startTime, endTime / repeatTimes, repeatTimes);
            if (!silent) {
                seekTo((int) startTime);
            }
        }
    }

    /**
     * Builds a static image sticker from an asset bitmap. It is shown from its start time to its
     * end time as one render section. A missing asset throws IOException to createSticker.
     */
    private ImageSticker createImageSticker(StickerInfo stickerInfo, float stickerScale) throws IOException {
        ImageSticker sticker = new ImageSticker();
        sticker.setAlwaysKeepEffect(false);
        ImageSticker.Image image = new ImageSticker.Image();
        image.setX(stickerInfo.getXPosition());
        image.setY(stickerInfo.getYPosition());
        image.setScale(stickerScale);
        try (InputStream stream = getContext().getAssets().open(stickerInfo.getStickerPath())) {
            image.setBitmap(BitmapFactory.decodeStream(stream));
        }
        sticker.setImage(image, stickerInfo.getDegree());
        sticker.setEffectStartTimestamp(stickerInfo.getStartTime());
        sticker.addRenderSectionPts(stickerInfo.getEndTime());
        return sticker;
    }

    /**
     * The edit layer's choice becomes both the current and the saved music, so restoreSavedMusic
     * later returns to it. The player starts only for a non-empty path.
     */
    @Override
    public void applySelectedMusic() {
        bgmInfo = editLayer.getSelectedMusic();
        savedBgmInfo = editLayer.getSelectedMusic();
        if (bgmInfo != null && !StringUtils.isEmpty(bgmInfo.getPath())) {
            startBgmMix(bgmInfo.getPath());
        }
        updateMusicLabel();
    }

    /**
     * Returns to the last saved music and restarts its player and seek offset. With none saved,
     * the music is cleared and its player released.
     */
    @Override
    public void restoreSavedMusic() {
        if (savedBgmInfo != null) {
            bgmInfo = savedBgmInfo;
            bgmSeekPosition = bgmInfo.getSeek();
            startBgmMix(bgmInfo.getPath());
        } else {
            bgmInfo = null;
            releaseBgmPlayer();
        }
        updateMusicLabel();
    }

    /**
     * Sets the loop range the ticker checks, starts or pauses playback, then seeks to the cut
     * start. setRange itself starts the ticker, so when play is false pausePlayback stops it again
     * right away.
     */
    @Override
    public void onCutRangeChanged(boolean play, long cutStartTime, long cutEndTime) {
        if (rangeTicker != null) {
            rangeTicker.setRange(cutStartTime, cutEndTime);
        }
        if (play) {
            resumePlayback();
        } else {
            pausePlayback();
        }
        seekTo((int) cutStartTime);
    }

    /**
     * While any filter exists, the last render section of the given filter is dropped, or the
     * whole filter when it has one section or none. The player seeks only when time differs from
     * the current position, and playback resumes once no filters remain.
     */
    @Override
    public void onTimeChanged(int filterId, long time) {
        if (filterMap.size() > 0) {
            BaseFilter filter = filterMap.get(filterId);
            int size = filter.getRenderSections().size();
            if (size > 1) {
                filter.getRenderSections().remove(size - 1);
            } else {
                filterMap.remove(filterId);
                mediaPlayer.removeFilter(filter.getIndex());
            }
        }

        if (time != getCurrentPosition()) {
            seekTo((int) time);
        }
        if (filterMap.size() <= 0) {
            resumePlayback();
        }
    }

    /**
     * Unlike onBgmResult, this has no length check and no mux step; the music always plays from
     * the separate player.
     */
    @Override
    public void onMusicSelected(BGMInfo bgmInfo) {
        this.bgmInfo = bgmInfo;
        copyBgmToCache();
        startBgmMix(this.bgmInfo.getPath());
        updateMusicLabel();
    }

    @Override
    public void onKeyboardHeightChanged(int offset, int keyboardHeight) {
        this.editLayer.previewEditorAt(offset);
    }

    /**
     * Called on each RangeTicker tick. It reads the music player's position in music mode and the
     * video's otherwise. Reaching the range end loops back unless a motion filter is being
     * recorded, so with range 1000 to 4000 and position 4020 it seeks to 1000 and resumes. The
     * edit layer's time display is updated every tick.
     */
    private void syncProgress(long startTime, long endTime) {
        if (mediaPlayer == null) {
            return;
        }
        long currentPosition = 0;
        if (this.editLayer.isMusicMode() && bgmPlayer != null) {
            currentPosition = bgmPlayer.getCurrentPosition();
        } else {
            currentPosition = mediaPlayer.getCurrentPosition();
        }
        if (currentPosition >= endTime && !recordingFilter) {
            seekTo((int) startTime);
            resumePlayback();
        }
        this.editLayer.setEditorTime(currentPosition);
    }

    /**
     * Only messages with what 0 are used. Their obj is a MentionUser that goes to the edit layer
     * as a thumbnail.
     */
    private void updateEditLayer(Message msg) {
        if (msg.what == 0) {
            MentionUser mentionUser = (MentionUser) msg.obj;
            if (editLayer != null && mentionUser != null) {
                editLayer.addThumbnail(mentionUser);
            }
        }
    }

    /**
     * Handler for FrameExtractor messages, bound to the looper of the thread that created it. The
     * weak reference lets the fragment be collected while the extractor still posts.
     */
    static class EditorHandler extends Handler {
        private WeakReference<VideoEditorFragment> fragmentRef;

        public EditorHandler(VideoEditorFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() == null) {
                return;
            }

            fragmentRef.get().updateEditLayer(msg);
        }
    }

    /**
     * Timer started with a period of 50 in readArguments. On each tick it calls syncProgress with
     * the last range it was given, and its weak reference keeps it from holding the fragment.
     */
    static class RangeTicker extends IntervalTimer {

        long startTime;
        long endTime;
        WeakReference<VideoEditorFragment> fragmentRef;

        public RangeTicker(long timeMs, VideoEditorFragment fragment) {
            super(timeMs);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Storing a range also starts the timer.
         */
        public void setRange(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
            start();
        }

        @Override
        public void onTick() {
            if (fragmentRef.get() == null) {
                return;
            }

            fragmentRef.get().syncProgress(startTime, endTime);
        }
    }

    /**
     * With SOURCE retention the annotation is dropped at compile time and does not appear in class
     * files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyMarker {
    }
}
