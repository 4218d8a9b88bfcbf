/*
 * Sends camera frames through the FaceUnity native library. The constructor loads the v3.bundle
 * asset into fuSetup. Both onDrawFrame and onDrawToTexture call faceunity() with the last frame
 * given to setCurrentFrame or setCurrentFrameRGBA. m_items holds three item handles: slot 0 is the
 * effect, loaded on CreateItemThread and installed through runOnDraw; slot 1 is the beautification
 * bundle, loaded on the drawing call; slot 2 is the gesture item. The setters only store values,
 * which the next processed frame applies. init must run before frames arrive because it creates
 * the item handler, and onPause destroys every item and raises flags so that they reload.
 */
package com.dravilix.encoder.filter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.faceunity.wrapper.faceunity;
import com.dravilix.encoder.filter.auth.authpack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

public class FaceUnityFilter extends BaseFilter {

    private static final String TAG = "Yf_FaceUnityFilter";

    /**
     * True means the next processed frame must post one effect-creation message; init, setEffect,
     * onCameraChanged and onPause set it again.
     */
    private boolean isNeedEffectItem = true;
    private int m_frame_id = 0;
    /**
     * Native item handles passed to every processing call: 0 is the effect, 1 is beautification
     * and 2 is the gesture item; 0 means empty.
     */
    private int[] m_items = new int[3];
    private int m_cur_filter_id;

    /**
     * Name of the effect that was last installed in slot 0; setEffect ignores a request for this
     * same name.
     */
    private String m_created_item_name = null;

    private String m_gesture_item_name = null;
    private String m_cur_item_name = null;
    private String m_cur_gesture_item = null;
    private boolean m_effect_isPath;
    private boolean m_gesture_isPath;

    /**
     * Indexed by m_cur_filter_id, so setBeautyType must get 0 to 5; the BEAUTY_* constants match
     * these positions.
     */
    private static final String[] m_filters = {"origin", "delta", "electric", "slowlived", "tokyo", "warm"};
    private int m_tracking = -1;
    private byte[] m_cur_image = null;
    private int mCameraWidth, mCameraHeight;
    /**
     * Flags for the native calls; setCurrentFrameRGBA sets bit 0x80, and no shown code clears it.
     */
    private int flag;

    private Context mContext;

    private Handler mCreateItemHandler;
    private HandlerThread mCreateItemThread;

    /**
     * Static, so one pause affects every instance; whichever of the gesture or effect cleanup runs
     * first clears it.
     */
    private static boolean mFuNotifyPause = false;

    private double m_faceunity_color_level = 1.0;
    private double m_faceunity_red_level = 0.0;
    private int m_faceunity_blur_level = 5;
    private double m_cheek_thinning = 0.0;
    private double m_eye_enlarging = 0.0;

    public OnPreviewFrameUsedCallback callback;

    private long currentTime;
    /**
     * Sum and count of per-frame processing times, logged as an average every 100 frames.
     */
    private long avgTime = 0;
    private long count = 0;

    private boolean mEnableBeauty = false;
    private boolean mRefreshBeautyState = false;

    public static final int BEAUTY_NATURE = 0;
    public static final int BEAUTY_DELTA = 1;
    public static final int BEAUTY_ELECTRIC = 2;
    public static final int BEAUTY_SLOWLIVED = 3;
    public static final int BEAUTY_TOKYO = 4;
    public static final int BEAUTY_WARM = 5;

    private boolean useNewBlur;

    public FaceUnityFilter(Context ctx) {
        Log.e(TAG, "init FaceUnityFilter~!");
        mContext = ctx;
        try {
            // The buffer is sized from available() and filled with one read call.
            InputStream is = ctx.getAssets().open("v3.bundle");
            byte[] v3data = new byte[is.available()];
            is.read(v3data);
            is.close();
            faceunity.fuSetup(v3data, null, authpack.A());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e);
        }
    }

    public void enableBeautyEffect(boolean enable) {
        Log.d(TAG, "enableBeautyEffect：" + enable + ",current state:" + mEnableBeauty);
        // Only a real change of state sets the refresh flag, so repeated calls with the same value
        // do nothing.
        if (enable != mEnableBeauty) {
            mEnableBeauty = enable;
            mRefreshBeautyState = true;
        }
    }

    private int faceunity(int textureId, byte[] data, int texWidth, int texHeight) {
        // Turning beauty off destroys slot 1 here; turning it on leaves slot 1 empty so the
        // loading step below creates it.
        if (mRefreshBeautyState) {
            mRefreshBeautyState = false;
            if (m_items[1] != 0 && !mEnableBeauty) {
                Log.e(TAG, "refresh beauty state:" + mRefreshBeautyState);
                faceunity.fuDestroyItem(m_items[1]);
                m_items[1] = 0;
            }
        }
        // With no effect, no gesture and beauty off, nothing is processed and the input texture id
        // comes back unchanged.
        if (m_cur_item_name != null || m_cur_gesture_item != null || mEnableBeauty) {
            if (isNeedEffectItem) {
                isNeedEffectItem = false;
                // The flag is cleared first, so each request posts only one creation message.
                mCreateItemHandler.sendMessage(Message.obtain(mCreateItemHandler, CreateItemHandler.HANDLE_CREATE_ITEM, null));
            }
            // Slot 2 is destroyed when the gesture name is cleared, when it changes while an item
            // is loaded, or after a pause. Example: recorded "a", current "b", slot non-zero →
            // destroy, record "b", and the loader below fills the slot again.
            if ((m_gesture_item_name != null || m_cur_gesture_item != null)
                    && (m_gesture_item_name == null || (!m_gesture_item_name.equals(m_cur_gesture_item) && m_items[2] != 0))
                    || mFuNotifyPause) {
                faceunity.fuDestroyItem(m_items[2]);
                Log.e(TAG, "fuDestroy gesture effect:" + m_cur_gesture_item);
                m_items[2] = 0;
                m_gesture_item_name = m_cur_gesture_item;
                mFuNotifyPause = false;
            }
            int isTracking = faceunity.fuIsTracking();
            // Only a change in tracking state is logged, not every frame.
            if (isTracking != m_tracking) {
                m_tracking = isTracking;
                if (m_tracking == 0) {
                    Log.e(TAG, "未检测到人脸");
                }
            }
            if (m_items[1] == 0 && mEnableBeauty) {
                try {
                    Log.e(TAG, "load beautification");
                    InputStream is = mContext.getAssets().open("face_beautification.bundle");
                    byte[] itemData = new byte[is.available()];
                    is.read(itemData);
                    is.close();
                    m_items[1] = faceunity.fuCreateItemFromPackage(itemData);
                } catch (IOException e) {
                    Log.e(TAG, "IOException: " + e);
                }
            }
            // 道具
            if (!TextUtils.isEmpty(m_cur_gesture_item) && m_items[2] == 0) {
                try {
                    Log.e(TAG, "load gesture effect:" + m_cur_gesture_item);
                    if (m_gesture_isPath) {
                        File gestureFile = new File(m_cur_gesture_item);
                        if (gestureFile.exists()) {
                            FileInputStream is = new FileInputStream(gestureFile);
                            byte[] itemData = new byte[is.available()];
                            is.read(itemData);
                            is.close();
                            m_items[2] = faceunity.fuCreateItemFromPackage(itemData);
                        }
                    } else if (m_cur_gesture_item != null) {
                        InputStream is = mContext.getAssets().open(m_cur_gesture_item);
                        byte[] itemData = new byte[is.available()];
                        is.read(itemData);
                        is.close();
                        m_items[2] = faceunity.fuCreateItemFromPackage(itemData);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "IOException: " + e);
                }
            }

            faceunity.fuItemSetParam(m_items[0], "isAndroid", 1.0);

            currentTime = SystemClock.elapsedRealtime();
            // Beauty parameters are sent on every frame; use_old_blur gets 1.0 after
            // setBeautyBlurLevel2 and 0.0 after setBeautyBlurLevel.
            if (mEnableBeauty) {
                faceunity.fuItemSetParam(m_items[1], "filter_name", m_filters[m_cur_filter_id]);
                faceunity.fuItemSetParam(m_items[1], "blur_level", m_faceunity_blur_level);
                faceunity.fuItemSetParam(m_items[1], "use_old_blur", useNewBlur ? 1.0 : 0.0);
                faceunity.fuItemSetParam(m_items[1], "color_level", m_faceunity_color_level);
                faceunity.fuItemSetParam(m_items[1], "cheek_thinning", m_cheek_thinning);
                faceunity.fuItemSetParam(m_items[1], "eye_enlarging", m_eye_enlarging);
            }

            // Beauty alone uses the texture-only call; any effect or gesture needs the frame
            // bytes, and with null data the texture passes through untouched. m_frame_id goes up
            // once per native call.
            if (m_cur_item_name == null && TextUtils.isEmpty(m_cur_gesture_item) && mEnableBeauty) {
                textureId = faceunity.fuBeautifyImage(textureId, flag, texWidth, texHeight, m_frame_id++, m_items);
            } else if (data != null){
                textureId = faceunity.fuDualInputToTexture(data, textureId, flag, texWidth, texHeight, m_frame_id++, m_items);
            }

            // The frame is handed back only after the native call has used it.
            if (callback != null && data != null) {
                callback.onPreviewFrameUsed(data);
            }
            avgTime += SystemClock.elapsedRealtime() - currentTime;
            count++;
            // Example: 100 frames taking 1500 ms in total log an average of 15 ms, then both
            // counters restart.
            if (count == 100) {
                Log.d(TAG, "face unity spent:" + (avgTime / count) + "ms，texWidth:" + texWidth + "," + texHeight);
                count = 0;
                avgTime = 0;
            }
        }
        return textureId;
    }

    @Override
    public void onInit() {
    }

    @Override
    public void init() {
        super.init();
        // A fresh thread and handler are made on every init, and the effect is requested again on
        // the next frame.
        isNeedEffectItem = true;
        mCreateItemThread = new HandlerThread("CreateItemThread");
        mCreateItemThread.start();
        mCreateItemHandler = new CreateItemHandler(mCreateItemThread.getLooper());
    }

    @Override
    public void onCameraChanged(boolean front) {
        super.onCameraChanged(front);
        faceunity.fuOnCameraChange();
        // Slots 0 and 1 are destroyed and zeroed. Beauty reloads on the next frame, and
        // the effect is requested again because isNeedEffectItem is true.
        faceunity.fuDestroyItem(m_items[0]);
        faceunity.fuDestroyItem(m_items[1]);
        m_items[0] = 0;
        m_items[1] = 0;
        isNeedEffectItem = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        faceunity.fuDestroyAllItems();
        faceunity.fuOnDeviceLost();
        // On API 18 and later quitSafely lets messages that are already due finish; the older quit
        // drops pending messages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mCreateItemThread.quitSafely();
        } else {
            mCreateItemThread.quit();
        }
        mCreateItemThread = null;
        mCreateItemHandler = null;
        m_cur_item_name = null;
        m_created_item_name = null;
    }

    @Override
    public int onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Both drawing entry points ignore the coordinate buffers and process the stored frame
        // with its stored size.
        return faceunity(textureId, m_cur_image, mCameraWidth, mCameraHeight);
    }

    @Override
    public int onDrawToTexture(int textureId) {
        return faceunity(textureId, m_cur_image, mCameraWidth, mCameraHeight);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a creation message not yet handled, and raises the pause flag so the next frame
        // clears the gesture slot and the next effect install clears slot 0.
        mCreateItemHandler.removeMessages(CreateItemHandler.HANDLE_CREATE_ITEM);
        mFuNotifyPause = true;
        faceunity.fuDestroyAllItems();
        m_items[1] = 0;
        isNeedEffectItem = true;
        faceunity.fuOnDeviceLost();
        // The native frame counter starts again from zero after a pause.
        m_frame_id = 0;
    }

    public void setCurrentFrame(byte[] image, int imageWidth, int imageHeight) {
        // The array is kept by reference and read on the next draw; getConsumedFrame returns this
        // same array.
        m_cur_image = image;
        mCameraWidth = imageWidth;
        mCameraHeight = imageHeight;
    }

    public void setCurrentFrameRGBA(byte[] image, int imageWidth, int imageHeight) {
        m_cur_image = image;
        flag |= 0x80;
        mCameraWidth = imageWidth;
        mCameraHeight = imageHeight;
    }

    public byte[] getConsumedFrame() {
        return m_cur_image;
    }

    public void setOnPreviewFrameUsedCallback(OnPreviewFrameUsedCallback callback) {
        this.callback = callback;
    }

    public void setEffect(String name, boolean isPath) {
        Log.d(TAG, "set face u effect:" + name + "," + isPath + "," + m_created_item_name + "," + m_cur_item_name);
        Log.d(TAG, "need set effect item:" + (m_created_item_name != null && m_created_item_name.equals(name)) + "," + mCreateItemHandler);
        // A name equal to the installed effect is ignored; otherwise the new name is stored and,
        // once init has run, any pending message is replaced by a new request.
        if (m_created_item_name != null && m_created_item_name.equals(name)) {
            return;
        }
        m_cur_item_name = name;
        m_effect_isPath = isPath;
        if (null != mCreateItemHandler) {
            mCreateItemHandler.removeMessages(CreateItemHandler.HANDLE_CREATE_ITEM);
            isNeedEffectItem = true;
        }
    }

    public void setGestureEffect(String name, boolean isPath) {
        Log.d(TAG, "set face u gesture effect:" + name + "," + isPath);
        m_gesture_isPath = isPath;
        // The change takes effect on the next frame through the destroy and load checks for slot
        // 2.
        m_cur_gesture_item = name;
    }

    public void setBeautyBlurLevel(int level) {
        Log.d(TAG, "setBeautyBlurLevel：" + level);
        m_faceunity_blur_level = level;
        useNewBlur = false;
    }

    public void setBeautyBlurLevel2(int level) {
        Log.d(TAG, "setBeautyBlurLevel2：" + level);
        m_faceunity_blur_level = level;
        useNewBlur = true;
    }

    public void setBeautyColorLevel(double level) {
        Log.d(TAG, "setBeautyColorLevel：" + level);
        m_faceunity_color_level = level;
    }

    public void setBeautyType(int filterType) {
        Log.d(TAG, "setBeautyType：" + filterType);
        m_cur_filter_id = filterType;
    }

    public void setBeautyRedLevel(double level) {
        Log.d(TAG, "setBeautyRedLevel：" + level);
        m_faceunity_red_level = level;
    }

    public void setBeautyCheekThinningLevel(double level) {
        Log.d(TAG, "setBeautyCheekThinningLevel：" + level);
        m_cheek_thinning = level;
    }

    public void setBeautyEyeEnlargingLevel(double level) {
        Log.d(TAG, "setBeautyEyeEnlargingLevel：" + level);
        m_eye_enlarging = level;
    }

    public interface OnPreviewFrameUsedCallback {
        void onPreviewFrameUsed(byte[] data);
    }

    class CreateItemHandler extends Handler {

        /**
         * Create the FUItem
         */
        static final int HANDLE_CREATE_ITEM = 1;

        CreateItemHandler(Looper looper) {
            super(looper);
        }

        /**
         * This runs on CreateItemThread and loads the effect. Storing it in slot 0 and the name
         * bookkeeping that follows are queued with runOnDraw.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLE_CREATE_ITEM) {
                Log.d(TAG, " handle message:" + m_created_item_name + "," + m_cur_item_name);
                int newItem = 0;
                try {
                    Log.e(TAG, "load common effect:" + m_cur_item_name);
                    // isPath selects a file on disk; otherwise the name is opened as an asset. A
                    // missing file loads nothing.
                    if (m_effect_isPath && m_cur_item_name != null) {
                        File effectFile = new File(m_cur_item_name);
                        if (effectFile.exists()) {
                            FileInputStream is = new FileInputStream(effectFile);
                            byte[] itemData = new byte[is.available()];
                            int result = is.read(itemData);
                            Log.d(TAG, "result:" + result + "," + itemData.length);
                            is.close();
                            newItem = faceunity.fuCreateItemFromPackage(itemData);
                        } else {
                            Log.d(TAG, "effect file not exists");
                        }
                    } else if (m_cur_item_name != null) {
                        InputStream is = mContext.getAssets().open(m_cur_item_name);
                        byte[] itemData = new byte[is.available()];
                        is.read(itemData);
                        is.close();
                        newItem = faceunity.fuCreateItemFromPackage(itemData);
                    }

                } catch (IOException e) {
                    Log.e(TAG, "IOException: " + e);
                }
                // Final copy so the Runnable can capture the handle that was loaded on this
                // thread.
                final int createdItem = newItem;
                runOnDraw(new Runnable() {
                    @Override
                    public void run() {
                        // Same rule as the gesture slot. Example: installed "a", current "b", slot
                        // 0 non-zero → destroy, record "b", then store the new handle. If loading
                        // failed, createdItem is 0 and the slot stays empty.
                        if ((m_cur_item_name != null || m_created_item_name != null)
                                && (m_created_item_name == null || (!m_created_item_name.equals(m_cur_item_name) && m_items[0] != 0))
                                || mFuNotifyPause) {
                            faceunity.fuDestroyItem(m_items[0]);
                            Log.e(TAG, "fuDestroy " + " common effect:" + m_cur_item_name);
                            m_items[0] = 0;
                            m_created_item_name = m_cur_item_name;
                            mFuNotifyPause = false;
                        }
                        if (createdItem != 0) {
                            m_items[0] = createdItem;
                        }
                    }
                });
            }
        }
    }
}
