// Stand-in for DanmakuFlameMaster (com.github.ctiao:dfm, not served by Maven Central): only the members the app calls.
package master.flame.danmaku.danmaku.model;

public abstract class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public CharSequence text;
    public int padding;
    public byte priority;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    public boolean isLive;
    public Duration duration;
    private long time;

    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public abstract int getType();
}
