// Stand-in for DanmakuFlameMaster (com.github.ctiao:dfm, not served by Maven Central): only the members the app calls.
// A plain view: it keeps the time and the added items, reports prepared, shown and drawing finished on the clock,
// and draws nothing.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private DrawHandler.Callback callback;
    private boolean prepared;
    private boolean paused = true;
    private long baseTime;
    private long startedAt;
    private final List<BaseDanmaku> items = new ArrayList<>();

    public DanmakuView(Context context) { this(context, null); }
    public DanmakuView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public DanmakuView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override public void setCallback(DrawHandler.Callback callback) { this.callback = callback; }

    /**
     * Parser and config are ignored, so no items are loaded; the library parses the parser's items
     * before it calls prepared, while here prepared simply follows on the main thread.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        post(() -> {
            prepared = true;
            if (callback != null) callback.prepared();
        });
    }

    /**
     * Both settings are ignored because this view draws nothing; in the library they choose the
     * drawing cache and the drawing thread.
     */
    @Override public void enableDanmakuDrawingCache(boolean enable) { }
    @Override public void setDrawingThreadType(int type) { }

    @Override public void start() { baseTime = 0; resume(); }

    @Override
    public void pause() {
        if (!paused) baseTime = getCurrentTime();
        paused = true;
        removeCallbacks(tick);
    }

    @Override
    public void resume() {
        if (!prepared) return;
        paused = false;
        startedAt = SystemClock.uptimeMillis();
        schedule();
    }

    @Override public void show() { setVisibility(VISIBLE); }
    @Override public void release() { prepared = false; pause(); items.clear(); }
    @Override public boolean isPaused() { return paused; }
    @Override public boolean isPrepared() { return prepared; }

    @Override
    public long getCurrentTime() {
        return baseTime + (paused ? 0 : SystemClock.uptimeMillis() - startedAt);
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        items.add(item);
        if (!paused) schedule();
    }

    @Override public void removeAllDanmakus(boolean isClearDanmakusOnScreen) { items.clear(); removeCallbacks(tick); }

    private final Runnable tick = new Runnable() {
        @Override public void run() {
            if (paused) return;
            long now = getCurrentTime();
            for (BaseDanmaku d : new ArrayList<>(items)) {
                if (d.getTime() <= now) {
                    items.remove(d);
                    if (callback != null) callback.danmakuShown(d);
                }
            }
            if (items.isEmpty()) {
                if (callback != null) callback.drawingFinished();
            } else {
                schedule();
            }
        }
    };

    private void schedule() {
        removeCallbacks(tick);
        long next = Long.MAX_VALUE;
        for (BaseDanmaku d : items) next = Math.min(next, d.getTime());
        if (next != Long.MAX_VALUE) postDelayed(tick, Math.max(0, next - getCurrentTime()));
    }
}
