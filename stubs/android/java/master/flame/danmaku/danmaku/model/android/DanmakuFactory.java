// Stand-in for DanmakuFlameMaster (com.github.ctiao:dfm, not served by Maven Central): only the members the app calls.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {
    public BaseDanmaku createDanmaku(final int type) {
        if (type != BaseDanmaku.TYPE_SCROLL_RL) return null;
        return new BaseDanmaku() {
            @Override public int getType() { return type; }
        };
    }
}
