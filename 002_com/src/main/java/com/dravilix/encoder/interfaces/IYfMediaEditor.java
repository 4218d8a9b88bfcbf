/*
 * Editing contract that takes size, bitrate, filters, speed and repeat settings, then runs an edit
 * from a parameter string to a result string, reporting save progress through a listener.
 */
package com.dravilix.encoder.interfaces;

import android.content.Context;

import com.dravilix.encoder.filter.BaseFilter;
import com.dravilix.encoder.widget.YfMediaEditor;

import java.util.List;

public interface IYfMediaEditor {
    public void release();

    public void reset();

    public void setSize(int width, int height);

    public void repeatVideo(double start, double end, int repeatTimes);

    public void addFilters(List <BaseFilter> filterList);

    public void setBitrate(int videoBitRate);

    /**
     * Declared to throw Throwable, so callers must handle every failure kind, errors included.
     */
    public void startEdit(Context context, String param, String result) throws Throwable;

    public void enableHighQuality(boolean needHighQuality);

    public void changeVideoSpeed(double left, double playTime, double stepSize);

    public void encodeHEVC(boolean encodeHEVC);

    public void setSaveProgressListener(long savePathAddress, YfMediaEditor.SaveProgressListener listener);
}
