/*
 * Panel for choosing background music. It shows a horizontal list of popular songs read from
 * preferences; once a song is chosen, it shows a group with the song name, a volume seek bar and a
 * fixed-length cut range. Picking a song builds a BGMInfo and uses the cached file when FileCache
 * has one, otherwise downloads it behind a blocking dialog. It then probes the file's length to
 * set up the cut range and reports the choice through editorListener. cutDuration, the length of
 * the cut window, comes from loadPopularMusic or setBgm.
 */
package com.belraren.mobile.ui.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.belraren.mobile.model.music.PopularMusic;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.ui.record.editor.EditorSelectMusicView;
import com.belraren.mobile.ui.record.media.MediaProbe;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.ProgressDialog;
import com.belraren.mobile.widgets.seekbar.StartPointSeekBar;
import com.belraren.shortvideo.R;

import app.cache.FileCache;
import app.config.StorageConfig;
import app.log.StringUtils;
import app.log.UrlUtils;
import app.network.download.DownloadObserver;
import app.network.download.RetrofitClient;
import app.pref.CommonPrefs;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class SelectMusicView extends ConstraintLayout {
    public static final String MUSIC_VOLUME_KEY = "music_volume_key";
    /**
     * Used when no volume is stored under MUSIC_VOLUME_KEY.
     */
    private static final  Double DEFAULT_VOLUME = 0.6;
    private PopularMusicAdapter adapter;
    private MediaProbe mediaProbe;
    private BGMInfo bgmInfo;
    /**
     * Length of the window the range view selects, counted from the BGM seek point.
     */
    private long cutDuration;
    private EditorSelectMusicView.OnEditMusicListener editorListener;
    private ProgressDialog downloadDialog;
    /**
     * Current volume, read from preferences in init and replaced on each seek bar change.
     */
    private double volume;

    private RecyclerView musicList;
    private TextView cancelButton;
    private TextView songNameView;
    private Group musicGroup;
    private StartPointSeekBar volumeSeekBar;
    private SelectRangeView cutRangeView;

    public SelectMusicView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Requires bgmInfo to be set, since the cut section starts at its seek point. With seek 2000
     * and cutDuration 15000, the window runs from 2000 to 17000. If the file cannot be opened, the
     * exception is printed and the range view keeps its earlier values.
     */
    private void setMediaDuration(String file) {
        try {
            mediaProbe = new MediaProbe(file);
            // The probed duration is shortened by 400 before it becomes the range view's limit.
            cutRangeView.setMediaDuration(mediaProbe.getDuration() - 400L);
            cutRangeView.setCutSection(bgmInfo.getSeek(), bgmInfo.getSeek() + cutDuration);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public BGMInfo getBGMInfo() {
        return bgmInfo;
    }

    public long getCutEndTime() {
        return cutRangeView.getEndTime();
    }

    public long getCutStartTime() {
        // Returns 0 when the range view is absent rather than failing.
        return cutRangeView != null ? cutRangeView.getStartTime() : 0;
    }

    public double getMusicVolume() {
        return volume;
    }

    public SelectMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_select_music, this, true);
        musicList = root.findViewById(R.id.music_recycler_view);
        cancelButton = root.findViewById(R.id.cancel_button);
        songNameView = root.findViewById(R.id.song_name);
        musicGroup = root.findViewById(R.id.music_group);
        volumeSeekBar = root.findViewById(R.id.music_seek_bar);
        cutRangeView = root.findViewById(R.id.music_cut);
        cutRangeView.setFixedRangeMode(true);
        cutRangeView.setOnSelectRangeViewListener(new SelectRangeView.RangeListener() {
            @Override
            public void onRangeConfirmed(long start, long end) {
                if (editorListener != null) {
                    // Only a confirmed range is forwarded, with false as the first argument;
                    // onRangeChanged below ignores intermediate changes.
                    editorListener.onCutRangeChanged(false, start, end);
                }
            }

            @Override
            public void onRangeChanged(long start, long end) {

            }

            @Override
            public void seekTo(int ms) {
                if (editorListener != null) {
                    editorListener.onSeekRequested(ms);
                }
            }
        });


        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        musicList.setLayoutManager(manager);
        adapter = new PopularMusicAdapter();
        musicList.setAdapter(adapter);
        adapter.setOnMusicClickListener(music -> {
            bgmInfo = BGMInfo.buildForRecord(
                    String.valueOf(music.id),
                    music.url,
                    music.name,
                    music.singer_name,
                    music.cover);
            // buildForRecord may return null, in which case the click is ignored.
            if (bgmInfo == null) {
                return;
            }
            String decodeUrl = UrlUtils.urlDecode(music.url);
            // The decoded URL is the cache key; an existing file skips the download and completes
            // the selection immediately.
            File bgmFile = FileCache.getInstance().getFile(decodeUrl);
            if (bgmFile != null && bgmFile.exists()) {
                String path = bgmFile.getAbsolutePath();
                bgmInfo.setPath(path);
                setMediaDuration(path);
                setSelectedState(true);
                // editorListener is used without a null check here, in the cancel button and in
                // the volume listener, so setEditorListener must run before the user can touch
                // these controls.
                editorListener.onMusicSelected(bgmInfo);
            } else {
                downloadMusic(decodeUrl);
            }
        });

        cancelButton.setOnClickListener(v -> {
            bgmInfo = null;
            setSelectedState(false);
            editorListener.onMusicCleared();
        });
        volume = CommonPrefs.getInstance().getDoubleWithDefault(MUSIC_VOLUME_KEY, DEFAULT_VOLUME);
        volumeSeekBar.setProgress(volume);
        volumeSeekBar.setOnSeekBarChangeListener((seekBar, progress) -> {
            // The callback below carries no value; the new level is available from getMusicVolume.
            volume = progress;
            editorListener.onMusicVolumeChanged();
        });

        downloadDialog = new ProgressDialog(getContext());
        downloadDialog.setLoadingText(getResources().getString(R.string.music_downloading));
        downloadDialog.setProgressText("");
        // The dialog cannot be dismissed by back or outside taps, so it stays up until the
        // download callbacks close it.
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
    }

    public SelectMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void loadPopularMusic(long cutDuration) {
        this.cutDuration = cutDuration;
        // Holds a JSON array of PopularMusic; an empty string results in an empty list.
        String popularMusic = CommonPrefs.getInstance().getStringOrEmpty("popular_music_list");
        if (StringUtils.isEmpty(popularMusic)) {
            adapter.setMusics(new ArrayList<>());
        } else {
            List<PopularMusic> musics = JSON.parseObject(popularMusic, new TypeReference<List<PopularMusic>>() {
            });
            adapter.setMusics(musics);
        }
    }

    private void downloadMusic(String url) {
        downloadDialog.show();
        String key = FileCache.normalizeKey(url);
        // The progress lambda passed here is empty; the observer's onProgress below handles the
        // result.
        RetrofitClient.download(url, (remaining, downloaded, valid) -> { })
                .subscribe(new DownloadObserver(StorageConfig.getInstance().getMusicDir().toString(), key) {
                    @Override
                    protected void onProgress(long remaining, long downloaded, float percentage, boolean valid, String path) {
                        // The dialog is dismissed on every callback, valid or not. Only a valid
                        // result registers the file with FileCache and completes the selection the
                        // same way the cached path does.
                        downloadDialog.dismiss();
                        if (valid) {
                            FileCache.getInstance().putName(path);
                            // Fills in whichever BGMInfo the field holds when the callback
                            // arrives.
                            bgmInfo.setPath(path);
                            setMediaDuration(path);
                            setSelectedState(true);
                            editorListener.onMusicSelected(bgmInfo);
                        }
                    }

                    @Override
                    protected void setDisposable(Disposable disposable) {

                    }

                    @Override
                    protected void reportError(String errorMsg) {
                        // On failure the dialog closes and a toast is shown; bgmInfo keeps the
                        // pathless value built at click time.
                        downloadDialog.dismiss();
                        ToastUtils.showCustomShortRes(R.string.download_music_fail);
                    }
                });
    }

    public void setEditorListener(EditorSelectMusicView.OnEditMusicListener editorListener) {
        this.editorListener = editorListener;
    }

    public void setBgm(BGMInfo bgmInfo, long cutDuration) {
        this.bgmInfo = bgmInfo;
        this.cutDuration = cutDuration;
        adapter.setSourceId(cutDuration);
        // With no music, the cut window spans 0 to cutDuration, and the selected state is left
        // unchanged.
        if (this.bgmInfo == null) {
            cutRangeView.setCutSection(0, cutDuration);
            return;
        }
        // A BGMInfo passed in must carry a path, since that file is probed directly.
        setMediaDuration(bgmInfo.getPath());
        setSelectedState(true);
    }

    public void setCutPosition(long timeMs) {
        cutRangeView.updateProgress(timeMs);
    }


    public void setSelectedState(boolean songSelected) {
        if (songSelected) {
            // The selected branch reads the song name, so it needs a non-null bgmInfo; the other
            // branch only swaps visibility back.
            musicList.setVisibility(GONE);
            musicGroup.setVisibility(VISIBLE);
            songNameView.setText(bgmInfo.getName());
        } else {
            musicList.setVisibility(VISIBLE);
            musicGroup.setVisibility(GONE);
        }
    }
}
