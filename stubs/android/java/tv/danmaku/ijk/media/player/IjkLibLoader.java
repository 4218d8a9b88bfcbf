// Stand-in for ijkplayer's IjkLibLoader (see IMediaPlayer).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
