// Stand-in for DanmakuFlameMaster (com.github.ctiao:dfm, not served by Maven Central): only the members the app calls.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    private int style;
    private boolean duplicateMerging;
    private int margin;

    public static DanmakuContext create() { return new DanmakuContext(); }
    public DanmakuContext setDanmakuStyle(int style, float... values) { this.style = style; return this; }
    public DanmakuContext setDuplicateMergingEnabled(boolean enable) { duplicateMerging = enable; return this; }
    /**
     * Ignored here, as are the overlap and line limits below, which the library applies.
     */
    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) { return this; }
    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) { return this; }
    public DanmakuContext setDanmakuMargin(int m) { margin = m; return this; }
    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) { return this; }
}
