// Stand-in for ijkplayer's IjkTimedText (see IMediaPlayer): a subtitle text; the stand-in never emits one.
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
    private final String text;
    public IjkTimedText(String text) { this.text = text; }
    public String getText() { return text; }
}
