/*
 * Muxer contract: start it, pass encoded video and audio packets with flags, base PTS, PTS and
 * DTS, then stop it.
 */
package com.dravilix.encoder.interfaces;

public interface IYfMuxerProxy {
    public boolean startMuxer();
    public void stopMuxer();

    public boolean sendVideoData(int flags,int basePTS,long PTS,long DTS,byte[]dataArray);
    public boolean sendAudioData(int flags,int basePTS,long PTS,long DTS,byte[]dataArray,int dataSize);
}
