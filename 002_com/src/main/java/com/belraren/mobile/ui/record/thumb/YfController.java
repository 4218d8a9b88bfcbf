/*
 * Combines a horizontal thumbnail strip with a sectioned seek bar and keeps the bar in step with a
 * PlayerControl. setPlayer must come before start, updatePosition or updateProgress, because those
 * read the player directly. After start, a Handler message repeats every 15 ms, copying the
 * player's duration and position into the bar. The loop ends when stop clears playing or while the
 * user drags the thumb. Releasing the thumb seeks the player to that point and restarts the loop.
 */
package com.belraren.mobile.ui.record.thumb;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.belraren.library.util.FileUtils;
import app.log.StringUtils;
import com.belraren.shortvideo.R;

import java.util.Collection;

/**
 * 录制底部播放进度条controller
 */

public class YfController extends RelativeLayout {

    private static final String TAG = "YfController";

    private int timeoutMs = 3000;

    private RecyclerView frameList;

    public YfSectionSeekBar seekBar;
    private PlayerControl player;

    private VideoEditAdapter adapter;

    private boolean seeking;
    private boolean playing;

    private static final int MSG_UPDATE_PROGRESS = 2;

    /**
     * Only the two-argument constructor inflates the layout. With this one, frameList, seekBar and
     * adapter stay null.
     */
    public YfController(Context context) {
        super(context);
    }

    public YfController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_thumb_controller, this, true);
        frameList = (RecyclerView) findViewById(R.id.id_rv);
        seekBar = (YfSectionSeekBar) findViewById(R.id.seekBar);
        // Field initializers run before the constructor body, so seekListener is already set at
        // this point.
        seekBar.setOnSeekBarChangeListener(seekListener);

        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameList.setLayoutManager(lm);
        adapter = new VideoEditAdapter(context);
        frameList.setAdapter(adapter);
    }

    /**
     * 显示缩略图列表
     */
    public void show() {
        frameList.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏缩略图列表
     */
    public void hide() {
        frameList.setVisibility(View.GONE);
    }

    /**
     * 反转缩略图集合
     */
    public void reverseThumbs() {
        adapter.reverseItems();
    }

    public void deleteThumbs() {
        // Each entry's file is deleted, but the entries stay in the list. Entries that reused an
        // earlier path pass the same file again.
        for (VideoEditInfo info : adapter.getItems()) {
            FileUtils.delete(info.path);
        }
    }

    /**
     * Returns an empty string when there are no thumbnails or the first entry is null.
     */
    public String getFirstFrameThumbnail() {
        String path = "";
        // The cast makes the call use the Collection overload of isEmpty.
        if (!StringUtils.isEmpty((Collection<?>) adapter.getItems())) {
            VideoEditInfo info = adapter.getItems().get(0);
            if (info != null) {
                path = info.path;
            }
        }
        return path;
    }

    /**
     * 添加缩略图
     */
    public void addThumb(VideoEditInfo info) {
        adapter.addItem(info);
    }

    public void updatePosition(int timeInterval) {
        // The section ends at the player's current position, so the player must be set first.
        int end = player.getCurrentPosition();
        seekBar.addSection(end, timeInterval);
    }

    public void updateProgress() {
        int currentPos = player.getCurrentPosition();
        seekBar.setLastEnd(currentPos);
    }

    public void updateRange(long startTime, long width, int sectionColor) {
        seekBar.addSectionRange(startTime, width, sectionColor);
    }

    public interface PlayerControl {
        int getDuration();

        int getCurrentPosition();

        boolean isPlaying();

        void seekTo(int pos);

        int getTimeAt(int index);
    }

    /**
     * 设置播放控件对象
     */
    public void setPlayer(PlayerControl player) {
        this.player = player;
    }

    /**
     * 开始同步播放进度
     */
    public void start() {
        // The bar is synced once at once on the first start. A new update message is sent on every
        // call, even when already playing.
        if (!playing) {
            syncProgress();
            playing = true;
        }
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * 停止同步播放进度
     */
    public void stop() {
        if (playing) {
            try {
                // Removing the queued message ends the loop. Clearing playing also stops a message
                // that is already being handled from posting another.
                handler.removeMessages(MSG_UPDATE_PROGRESS);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            playing = false;
        }
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // While tracking, syncProgress skips its update so it does not move the thumb under
            // the user's finger.
            tracking = true;
            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            tracking = false;
            // The bar's maximum was set to the player's duration, so the progress value is already
            // a position the player can seek to.
            int duration = bar.getProgress();
            player.seekTo(duration);
            // Restarts the update loop. It keeps repeating only if playing is still true.
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    };

    private boolean tracking;

    private long lastPosition;

    private int syncProgress() {
        int position = 0;
        // The bar is left as it is, and 0 is returned, when there is no player or while the user
        // is dragging.
        if (player != null && !tracking && seekBar != null) {
            position = player.getCurrentPosition();
            int duration = player.getDuration();
            seekBar.setMax(duration);
            seekBar.setProgress(position);
        }
        return position;
    }

    /**
     * A Handler built without a Looper uses the creating thread's Looper. The view is built on the
     * UI thread, so updates run there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                syncProgress();
                if (!tracking && playing) {
                    msg = obtainMessage(MSG_UPDATE_PROGRESS);
                    // A 15 ms delay gives about 66 updates per second while playing.
                    sendMessageDelayed(msg, 15);
                }
                break;
            }
        }
    };

    public void setOnTimeFilterChangeEvent(YfSectionSeekBar.OnTimeFilterChangeListener listener) {
        seekBar.setOnTimeFilterChangeEvent(listener);
    }

    public void setFilterMode(int mode) {
        seekBar.setFilterMode(mode);
    }

    public void setTimeFilterIndex(int index) {
        seekBar.setTimeFilterIndex(index);
    }

    public void setTimeFilterStart(float start) {
        seekBar.setTimeFilterStart(start);
    }

    public float getTimeFilterStart() {
        return seekBar.getTimeFilterStart();
    }

    public void resetSeekBar() {
        // Removes only the last section; earlier sections remain.
        seekBar.removeLastSection();
    }

    public long getLastPosition() {
        return seekBar.getLastPosition();
    }

    public void hideSeekBar() {
        // Removes the sections but leaves the seek bar visible.
        seekBar.clearSections();
    }

}
