// Stand-in for ijkplayer's MediaInfo (see IMediaPlayer).
package tv.danmaku.ijk.media.player;

public class MediaInfo {
    public String mMediaPlayerName = "ijkplayer-standin";
    public IjkMediaMeta mMeta;
}
