/*
 * Wraps a native agent object: the constructor creates it through CreateObj, passing a weak
 * reference to itself, and native code later calls the static onPostSpeed and onPostInfo hooks
 * with that reference. Those hooks forward to the registered callback only while the agent is
 * still reachable and a callback is set. getRunInfo has native code fill four private fields and
 * copies them into a K2PRunInfo, and destroy releases the native object.
 */
package com.dravilix.net;

import android.util.Log;

import java.lang.ref.WeakReference;

public class K2Pagent {
    public interface K2PagentCallback {
        void onPostSpeed(double send, double recv);
        void onPostInfo(String info);
    }
    public static final String APPLICATION_ID = "com.dravilix.net";
    private static final String TAG = K2Pagent.class.getSimpleName();
    /**
     * Values for the userMode and netMode arguments of the constructor.
     */
    public static int USER_MODE_PUSH = 0;
    public static int USER_MODE_PULL = 1;
    public static int NET_MODE_UDP = 0;
    public static int NET_MODE_FEC = 1;
    private long mInstance = 0;
    private float sndRtoDuration = 0.f;
    private float sndRto = 0.f;
    private int rcvWnd = 0;
    private int sndWnd = 0;
    private K2PagentCallback mK2PagentCallback;

    public K2Pagent(int userMode, int netMode, String url, int srvPort, byte[] sid, K2PagentCallback callback) {
        // The port argument is fixed at 0 and ret is only logged; the callback is stored after
        // this call, so any event posted before it returns would not be forwarded.
        int ret = CreateObj(new WeakReference<K2Pagent>(this), userMode, netMode, url, srvPort, sid, 0);
        mK2PagentCallback = callback;
        Log.d(TAG, "K2Pagent: " + ret);
    }
    public void destroy() {
        DestroyObj();
    }
    public String getUrl() {
        return GetUrl();
    }
    public String getVersion() {
        return this.version();
    }
    public K2PRunInfo getRunInfo() {
        // The native side fills the run info fields of this object
        GetRunInfo();
        // Argument order follows the K2PRunInfo constructor, not the field order.
        return new K2PRunInfo(sndRtoDuration, sndRto, rcvWnd, sndWnd);
    }

    private native int CreateObj(Object client, int userMode, int netMode, String url, int srvPort, byte[] sid, int port);
    private native void DestroyObj();
    private native void GetRunInfo();

    private native String version();
    private native String GetUrl();

    static {
        System.loadLibrary("K2Pagent");
    }

    // Called from native code with the weak reference passed to CreateObj
    private static void onPostSpeed(Object client, double speedSndKb, double speedRcvKb) {
        Log.w(TAG, "onPostSpeed send: " + speedSndKb + "   recv: " + speedRcvKb);
        if (client != null) {
            // get returns null once the agent has been garbage collected, because the weak
            // reference does not keep it alive.
            K2Pagent k2client = ((WeakReference<K2Pagent>)client).get();
            if (k2client != null && k2client.mK2PagentCallback != null) {
                k2client.mK2PagentCallback.onPostSpeed(speedSndKb, speedRcvKb);
            }
        }
    }

    // Called from native code with the weak reference passed to CreateObj
    private static void onPostInfo(Object client, String info) {
        Log.w(TAG, "onPostInfo info: " + info);
        if (client != null) {
            K2Pagent k2client = ((WeakReference<K2Pagent>)client).get();
            if (k2client != null && k2client.mK2PagentCallback != null) {
                k2client.mK2PagentCallback.onPostInfo(info);
            }
        }
    }
}
