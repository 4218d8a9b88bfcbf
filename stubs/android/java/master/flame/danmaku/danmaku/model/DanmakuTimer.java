// Stand-in for DanmakuFlameMaster (com.github.ctiao:dfm, not served by Maven Central): only the members the app calls.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
