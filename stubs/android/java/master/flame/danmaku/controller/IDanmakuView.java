// Stand-in for DanmakuFlameMaster (com.github.ctiao:dfm, not served by Maven Central): only the members the app calls.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    int THREAD_TYPE_NORMAL_PRIORITY = 0;
    int THREAD_TYPE_HIGH_PRIORITY = 1;
    int THREAD_TYPE_MAIN_THREAD = 2;

    void setCallback(DrawHandler.Callback callback);
    void prepare(BaseDanmakuParser parser, DanmakuContext config);
    void enableDanmakuDrawingCache(boolean enable);
    void setDrawingThreadType(int type);
    void start();
    void pause();
    void resume();
    void show();
    void release();
    boolean isPaused();
    boolean isPrepared();
    long getCurrentTime();
    void addDanmaku(BaseDanmaku item);
    void removeAllDanmakus(boolean isClearDanmakusOnScreen);
}
