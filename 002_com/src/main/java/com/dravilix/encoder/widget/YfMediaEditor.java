/*
 * Media editing front end. Each IYfMediaEditor call is handed unchanged to a YfMediaEditorInternal
 * created in the protected constructor. Filters, HEVC, quality, bitrate, size, speed and repeat
 * settings go to that editor through the same forwarding. startEdit passes through any Throwable
 * the internal editor raises, and release() frees it.
 */
package com.dravilix.encoder.widget;

import android.content.Context;

import com.dravilix.encoder.filter.BaseFilter;
import com.dravilix.encoder.interfaces.IYfMediaEditor;
import com.dravilix.encoder.manager.YfMediaEditorInternal;
import com.dravilix.encoder.utils.RecorderUtil;

import java.util.List;

public class YfMediaEditor implements IYfMediaEditor {
    private final IYfMediaEditor mEditor;

    /**
     * RecorderUtil is set up with the canvas key before the internal editor is constructed, so the
     * internal editor is created only after that setup has run.
     */
    protected YfMediaEditor(String canvasKey) {
        RecorderUtil.initRecordUtil(canvasKey);
        mEditor = new YfMediaEditorInternal();
    }

    @Override
    public void addFilters(List<BaseFilter> filters) {
        mEditor.addFilters(filters);
    }

    @Override
    public void startEdit(Context context, String inputPath, String outputPath) throws Throwable {
        mEditor.startEdit(context, inputPath, outputPath);
    }

    @Override
    public void encodeHEVC(boolean enable) {
        mEditor.encodeHEVC(enable);
    }

    @Override
    public void enableHighQuality(boolean high) {
        mEditor.enableHighQuality(high);
    }

    @Override
    public void changeVideoSpeed(double startTime, double endTime, double speed) {
        mEditor.changeVideoSpeed(startTime, endTime, speed);
    }

    @Override
    public void reset() {
        mEditor.reset();
    }

    @Override
    public void repeatVideo(double startTime, double endTime, int repeatTimes) {
        mEditor.repeatVideo(startTime, endTime, repeatTimes);
    }

    @Override
    public void setBitrate(int bitrate) {
        mEditor.setBitrate(bitrate);
    }

    @Override
    public void setSize(int width, int height) {
        mEditor.setSize(width, height);
    }

    @Override
    public void setSaveProgressListener(long progressInterval, SaveProgressListener listener) {
        mEditor.setSaveProgressListener(progressInterval, listener);
    }

    @Override
    public void release() {
        mEditor.release();
    }

    /**
     * Receives save progress at the interval passed to setSaveProgressListener. onHandleFailure
     * reports an error during editing rather than a progress value.
     */
    public interface SaveProgressListener {
        void onSaveProgress(int progress);

        /**
         * 编辑时进度回调错误
         */
        void onHandleFailure();
    }
}
