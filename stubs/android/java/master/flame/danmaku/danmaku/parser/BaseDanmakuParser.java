// Stand-in for DanmakuFlameMaster (com.github.ctiao:dfm, not served by Maven Central): only the members the app calls.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;

public abstract class BaseDanmakuParser {
    private final IDisplayer displayer = () -> android.content.res.Resources.getSystem().getDisplayMetrics().density;
    protected abstract IDanmakus parse();
    public IDisplayer getDisplayer() { return displayer; }
}
