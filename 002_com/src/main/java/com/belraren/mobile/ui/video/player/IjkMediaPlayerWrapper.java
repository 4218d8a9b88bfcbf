/*
 * Wraps an IjkMediaPlayer so it can be used as an IMediaPlayer, forwarding each call to one player
 * instance that is created in the constructor. Every playback, query, data-source and listener
 * method is a direct pass-through. The only added behaviour is ownership of the Surface handed to
 * setSurface: the wrapper keeps it and releases it when a different surface, or null, replaces it,
 * or when releaseSurface is called. setOption exposes the native player's option setter, which the
 * IMediaPlayer interface lacks, so a caller can configure the player before preparing it.
 */
package com.belraren.mobile.ui.video.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayerWrapper implements IMediaPlayer {
    /**
     * Created once per wrapper and never replaced, so a wrapper is tied to a single native player
     * for its whole life.
     */
    private IjkMediaPlayer player;

    /**
     * The surface last given to setSurface; the wrapper owns it and releases it when it is
     * replaced.
     */
    private Surface surface;

    public IjkMediaPlayerWrapper() {
        // Each wrapper allocates its own native player, so a new wrapper is needed after
        // release().
        player = new IjkMediaPlayer();
    }

    /**
     * Options only take effect if set before prepareAsync; the category picks the option namespace
     * (for example player options), and the value is a plain long.
     */
    public final void setOption(int category, String name, long value) {
        player.setOption(category, name, value);
    }

    @Override
    public int getAudioSessionId() {
        // All getters below return whatever the native player reports for the current data source,
        // and may throw or return defaults if it is not yet prepared.
        return player.getAudioSessionId();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public String getDataSource() {
        return player.getDataSource();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public MediaInfo getMediaInfo() {
        return player.getMediaInfo();
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return player.getTrackInfo();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public int getVideoSarDen() {
        return player.getVideoSarDen();
    }

    @Override
    public int getVideoSarNum() {
        return player.getVideoSarNum();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public boolean isLooping() {
        return player.isLooping();
    }

    @Override
    public boolean isPlayable() {
        return player.isPlayable();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void pause() throws IllegalStateException {
        player.pause();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        player.prepareAsync();
    }

    @Override
    public void release() {
        // After release the native player is unusable; the stored surface is not released here, so
        // callers clear it with setSurface(null) or releaseSurface first.
        player.release();
    }

    @Override
    public void reset() {
        // Returns the native player to its idle state so a new data source could be set.
        player.reset();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        player.seekTo(msec);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        player.setAudioStreamType(streamtype);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(context, uri);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        player.setDisplay(sh);
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
        player.setKeepInBackground(keepInBackground);
    }

    @Override
    public void setLogEnabled(boolean enable) {
        player.setLogEnabled(enable);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        // Listener setters pass the listener straight through, so callbacks arrive with the inner
        // IjkMediaPlayer as their argument, not this wrapper.
        player.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        player.setOnInfoListener(listener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        player.setOnTimedTextListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void setSurface(Surface surface) {
        // Setting null when nothing is held is a no-op, so repeated clears do not touch the native
        // player.
        if (surface == null && this.surface == null) {
            return;
        }
        // The previous surface is released before the new one is stored, so the wrapper never
        // holds more than one surface.
        releaseSurface();
        this.surface = surface;
        player.setSurface(surface);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    @Override
    public void start() throws IllegalStateException {
        player.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        player.stop();
    }

    /**
     * Public so a caller can free the surface without replacing it; the null check makes repeated
     * calls harmless.
     */
    public void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Request headers are handed to the native player along with the URI.
        player.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
        player.setDataSource(fd);
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(path);
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
        // Lets a custom IMediaDataSource feed bytes to the player instead of a path or URI.
        player.setDataSource(mediaDataSource);
    }
}
