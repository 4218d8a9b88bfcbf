// Stand-in for DanmakuFlameMaster (com.github.ctiao:dfm, not served by Maven Central): only the members the app calls.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {
    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);
        public abstract void releaseResource(BaseDanmaku danmaku);
    }
}
