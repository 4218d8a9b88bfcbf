// Stand-in for ijkplayer's IjkMediaMeta (see IMediaPlayer): the stream facts the stand-in player reads from the MP4 header.
package tv.danmaku.ijk.media.player;

public class IjkMediaMeta {
    public long mDurationUS;
    public IjkStreamMeta mVideoStream;

    public static class IjkStreamMeta {
        public int mWidth;
        public int mHeight;
        public long mFpsNum;
        public long mFpsDen = 1;

        public String getFpsInline() {
            return mFpsNum <= 0 || mFpsDen <= 0 ? "N/A" : String.valueOf(mFpsNum / (float) mFpsDen);
        }
    }
}
