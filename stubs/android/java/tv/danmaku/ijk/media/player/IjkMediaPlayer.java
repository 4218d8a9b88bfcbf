// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java), which no registry serves and
// which needs native libraries: a plain player with no decoder and no native load. It reads the duration and
// the picture size from the MP4 header (or the length of an MP3 from its frames) of the stream it is given (file, content: or http(s) URL), reports
// prepared / size / rendering start, and counts the position on the clock while started, then completes.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private String dataSource;
    private Uri uri;
    private FileDescriptor fd;
    private IMediaDataSource mediaDataSource;
    private final MediaInfo mediaInfo = new MediaInfo();
    private volatile boolean prepared;
    private boolean playing;
    private boolean looping;
    private boolean renderingReported;
    private long durationMs;
    private long basePositionMs;
    private long startedAtMs;
    private int width;
    private int height;
    private int generation;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnErrorListener onError;
    private OnInfoListener onInfo;

    /** No native library to load. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    @Override public void setDisplay(SurfaceHolder sh) { }
    @Override public void setSurface(Surface surface) { }

    @Override public void setDataSource(Context context, Uri uri) throws IOException { setDataSource(context, uri, null); }
    @Override public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        this.context = context;
        this.uri = uri;
        this.dataSource = uri.toString();
    }
    @Override public void setDataSource(FileDescriptor fd) throws IOException { this.fd = fd; this.dataSource = String.valueOf(fd); }
    @Override public void setDataSource(String path) throws IOException { this.dataSource = path; }
    @Override public void setDataSource(IMediaDataSource mediaDataSource) { this.mediaDataSource = mediaDataSource; }
    @Override public String getDataSource() { return dataSource; }

    @Override
    public void prepareAsync() {
        final int gen = ++generation;
        Thread t = new Thread(() -> {
            boolean ok;
            try (InputStream raw = open()) {
                java.io.BufferedInputStream in = new java.io.BufferedInputStream(raw);
                if (isMp3(in)) {
                    durationMs = readMp3Length(new DataInputStream(in));
                } else {
                    readMp4Header(new DataInputStream(in), Long.MAX_VALUE, 0);
                }
                ok = true;
            } catch (EOFException e) {
                ok = true;
            } catch (Exception e) {
                ok = false;
            }
            final boolean success = ok;
            handler.post(() -> {
                if (gen != generation) return;
                if (!success) {
                    if (onError != null) onError.onError(this, MEDIA_ERROR_IO, 0);
                    return;
                }
                prepared = true;
                IjkMediaMeta meta = new IjkMediaMeta();
                meta.mDurationUS = durationMs * 1000;
                meta.mVideoStream = new IjkMediaMeta.IjkStreamMeta();
                meta.mVideoStream.mWidth = width;
                meta.mVideoStream.mHeight = height;
                mediaInfo.mMeta = meta;
                if (onPrepared != null) onPrepared.onPrepared(this);
                if (width > 0 && height > 0 && onVideoSizeChanged != null) {
                    onVideoSizeChanged.onVideoSizeChanged(this, width, height, 1, 1);
                }
            });
        }, "ijk-standin-prepare");
        t.setDaemon(true);
        t.start();
    }

    private InputStream open() throws IOException {
        if (mediaDataSource != null) {
            return new InputStream() {
                long pos;
                @Override public int read() throws IOException {
                    byte[] b = new byte[1];
                    return read(b, 0, 1) <= 0 ? -1 : (b[0] & 0xff);
                }
                @Override public int read(byte[] b, int off, int len) throws IOException {
                    int n = mediaDataSource.readAt(pos, b, off, len);
                    if (n > 0) pos += n;
                    return n;
                }
            };
        }
        if (fd != null) return new FileInputStream(fd);
        if (uri != null && context != null && !"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return context.getContentResolver().openInputStream(uri);
        }
        String path = dataSource;
        if (path == null) throw new IOException("no data source");
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(path).openConnection();
            c.setConnectTimeout(12000);
            c.setReadTimeout(12000);
            return c.getInputStream();
        }
        if (path.startsWith("file://")) path = Uri.parse(path).getPath();
        return new FileInputStream(path);
    }

    /** Walks MP4 boxes: mvhd gives the duration, the first tkhd with a size gives the picture size. */
    private void readMp4Header(DataInputStream in, long limit, int depth) throws IOException {
        long read = 0;
        while (read + 8 <= limit) {
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            long header = 8;
            if (size == 1) { size = in.readLong(); header = 16; }
            if (size == 0) size = limit - read;
            if (size < header) throw new IOException("bad box");
            long body = size - header;
            if (type.equals("moov") || type.equals("trak")) {
                readMp4Header(in, body, depth + 1);
                if (type.equals("moov")) return;
            } else if (type.equals("mvhd")) {
                int version = in.readInt() >>> 24;
                long timescale, duration;
                if (version == 1) { in.readLong(); in.readLong(); timescale = in.readInt() & 0xffffffffL; duration = in.readLong(); skip(in, body - 32); }
                else { in.readInt(); in.readInt(); timescale = in.readInt() & 0xffffffffL; duration = in.readInt() & 0xffffffffL; skip(in, body - 20); }
                if (timescale > 0) durationMs = duration * 1000 / timescale;
            } else if (type.equals("tkhd")) {
                int version = in.readInt() >>> 24;
                long before = version == 1 ? 32 : 20;
                skip(in, before + 8 + 8 + 36);
                int w = in.readInt() >> 16, h = in.readInt() >> 16;
                if (width == 0 && w > 0 && h > 0) { width = w; height = h; }
                skip(in, body - (4 + before + 52 + 8));
            } else {
                skip(in, body);
            }
            read += size;
        }
        if (depth == 0) throw new EOFException();
    }

    /** Whether the stream (which supports mark) starts as an MP3: an ID3v2 tag or an MPEG audio frame's sync; it is left where it was. */
    public static boolean isMp3(InputStream in) throws IOException {
        in.mark(3);
        int b0 = in.read(), b1 = in.read(), b2 = in.read();
        in.reset();
        return (b0 == 'I' && b1 == 'D' && b2 == '3') || (b0 == 0xFF && (b1 & 0xE0) == 0xE0);
    }

    /**
     * An MP3 stream (MPEG audio Layer III, after any ID3v2 tag): the duration (ms) is the samples of its frames.
     * The device's media retriever (ShadowDeviceMediaMetadataRetriever) reads a song's length with it too.
     */
    public static long readMp3Length(DataInputStream in) throws IOException {
        byte[] h = new byte[10];
        in.readFully(h, 0, 4);
        if (h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
            in.readFully(h, 4, 6);
            skip(in, ((h[6] & 0x7f) << 21) | ((h[7] & 0x7f) << 14) | ((h[8] & 0x7f) << 7) | (h[9] & 0x7f));
            in.readFully(h, 0, 4);
        }
        int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int[] rates = {44100, 48000, 32000};
        long samples = 0;
        int sampleRate = 0;
        while (true) {
            int b1 = h[1] & 0xff, b2 = h[2] & 0xff;
            int version = (b1 >> 3) & 3, bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
            if ((h[0] & 0xff) != 0xFF || (b1 & 0xE0) != 0xE0 || ((b1 >> 1) & 3) != 1 || version == 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) break;
            boolean v1 = version == 3;
            sampleRate = rates[rateIndex] >> (v1 ? 0 : version == 2 ? 1 : 2);
            int bitrate = (v1 ? mpeg1 : mpeg2)[bitrateIndex] * 1000;
            int length = (v1 ? 144 : 72) * bitrate / sampleRate + ((b2 >> 1) & 1);
            samples += v1 ? 1152 : 576;
            skip(in, length - 4);
            try {
                in.readFully(h, 0, 4);
            } catch (EOFException end) {
                break;
            }
        }
        return sampleRate > 0 ? samples * 1000 / sampleRate : 0;
    }

    private static void skip(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) { if (in.read() < 0) throw new EOFException(); s = 1; }
            n -= s;
        }
    }

    private final Runnable completion = new Runnable() {
        @Override public void run() {
            if (!playing) return;
            if (looping) { basePositionMs = 0; startedAtMs = SystemClock.uptimeMillis(); scheduleCompletion(); return; }
            basePositionMs = durationMs;
            playing = false;
            if (onCompletion != null) onCompletion.onCompletion(IjkMediaPlayer.this);
        }
    };

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (durationMs > 0) handler.postDelayed(completion, Math.max(0, durationMs - basePositionMs));
    }

    @Override
    public void start() {
        if (!prepared || playing) return;
        // like MediaPlayer, a start after playback completed begins again from the start
        if (durationMs > 0 && basePositionMs >= durationMs) basePositionMs = 0;
        playing = true;
        startedAtMs = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!renderingReported) {
            renderingReported = true;
            handler.post(() -> { if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0); });
        }
    }

    @Override
    public void pause() {
        if (!playing) return;
        basePositionMs = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override public boolean isPlaying() { return playing; }

    @Override
    public void seekTo(long msec) {
        basePositionMs = Math.max(0, durationMs > 0 ? Math.min(msec, durationMs) : msec);
        startedAtMs = SystemClock.uptimeMillis();
        if (playing) scheduleCompletion();
        handler.post(() -> { if (onSeekComplete != null) onSeekComplete.onSeekComplete(this); });
    }

    @Override
    public long getCurrentPosition() {
        long pos = basePositionMs + (playing ? SystemClock.uptimeMillis() - startedAtMs : 0);
        return durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    @Override public long getDuration() { return durationMs; }

    @Override
    public void reset() {
        generation++;
        handler.removeCallbacks(completion);
        prepared = playing = renderingReported = false;
        durationMs = basePositionMs = 0;
        width = height = 0;
        dataSource = null; uri = null; fd = null; mediaDataSource = null;
        mediaInfo.mMeta = null;
    }

    @Override
    public void release() {
        reset();
        onPrepared = null; onCompletion = null; onBufferingUpdate = null; onSeekComplete = null;
        onVideoSizeChanged = null; onError = null; onInfo = null;
    }

    @Override public void setScreenOnWhilePlaying(boolean screenOn) { }
    @Override public int getVideoWidth() { return width; }
    @Override public int getVideoHeight() { return height; }
    @Override public void setVolume(float leftVolume, float rightVolume) { }

    /** Playback speed: nothing is played here, so the value is only accepted. */
    public void setSpeed(float speed) { }
    @Override public int getAudioSessionId() { return 0; }
    @Override public MediaInfo getMediaInfo() { return mediaInfo; }
    @Override public void setLogEnabled(boolean enable) { }
    @Override public boolean isPlayable() { return true; }
    @Override public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    @Override public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    @Override public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBufferingUpdate = l; }
    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }
    @Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChanged = l; }
    @Override public void setOnErrorListener(OnErrorListener l) { onError = l; }
    @Override public void setOnInfoListener(OnInfoListener l) { onInfo = l; }
    @Override public void setOnTimedTextListener(OnTimedTextListener l) { }
    @Override public void setAudioStreamType(int streamtype) { }
    @Override public void setKeepInBackground(boolean keepInBackground) { }
    @Override public int getVideoSarNum() { return 1; }
    @Override public int getVideoSarDen() { return 1; }
    @Override public void setWakeMode(Context context, int mode) { }
    @Override public void setLooping(boolean looping) { this.looping = looping; }
    @Override public boolean isLooping() { return looping; }
    @Override public ITrackInfo[] getTrackInfo() { return new ITrackInfo[0]; }
}
