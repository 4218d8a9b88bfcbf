/*
 * Holds the remaining rocket count, its upper bound, an in-progress flag and a shared set of
 * recording ids already sent to. Count and bound both start UNSET, and the state is configured
 * only once both are set. Until then canSend is false and no events go out. updateCount and
 * recordSend are the write paths that broadcast through RocketEventBus, and reaching the bound
 * starts RocketSendManager.
 */
package com.belraren.mobile.ui.rocketsend;

import android.text.TextUtils;

import com.belraren.mobile.ui.wall.event.Label;
import com.belraren.mobile.ui.wall.event.Placeholder;

import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RocketState {
    private static final int UNSET = -1;
    private static final int DEFAULT_UPPER_BOUND = 30;
    private int count = UNSET;
    private int upperBound = UNSET;

    private boolean inProgress = false;

    /**
     * Static and created lazily, so getSentRecordingIds returns null until a send is recorded or a
     * list is set.
     */
    private static volatile HashSet<String> sentRecordingIds;

    public static RocketState getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final RocketState INSTANCE = new RocketState();
    }

    private boolean isConfigured() {
        return this.upperBound != UNSET && this.count != UNSET;
    }

    private boolean isLimitReached() {
        return this.count >= this.upperBound;
    }

    /**
     * Sets the count without notifying observers.
     */
    public void setCount(int count) {
        this.updateCount(count, false);
    }

    public void setUpperBound(int limit) {
        if (limit < 0) {
            limit = 0;
        }
        this.upperBound = limit;
    }

    public HashSet<String> getSentRecordingIds() {
        return sentRecordingIds;
    }

    public boolean isInProgress() {
        return this.inProgress;
    }

    public boolean canSend() {
        if (!isConfigured()) return false;

        return !isLimitReached();
    }

    public void reset() {
        this.count = UNSET;
        this.upperBound = UNSET;
        this.inProgress = false;
    }

    public void updateCount(int count, boolean forceNotify) {
        if (count < 0) {
            count = 0;
        }

        this.count = count;

        // With a bound of 30, updateCount(30, true) starts RocketSendManager and then broadcasts
        // progress 30 of 30. A negative count is stored as 0 before this check.
        if (isConfigured()) {
            if (this.isLimitReached()) {
                RocketSendManager.getInstance().start();
            }

            if (forceNotify) {
                // broadcast the change and UI will handle it accordingly
                RocketEventBus.getInstance().notifyProgress(this.count, this.upperBound);
            }
        }
    }

    /**
     * The default of 30 is for display only; isConfigured and canSend still see the field as
     * UNSET.
     */
    public int getUpperBound() {
        if (upperBound != UNSET) {
            return upperBound;
        } else {
            // no upper bound received yet, use the default one
            return DEFAULT_UPPER_BOUND;
        }
    }

    private void addSentRecordingId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (sentRecordingIds == null) {
            sentRecordingIds = new HashSet<>();
        }
        sentRecordingIds.add(id);
    }

    public void recordSend(String id, int count) {
        // Skipped while count is UNSET or otherwise negative. The new count is stored as given,
        // without updateCount's clamp.
        if (this.count < 0) {
            return;
        }
        this.count = count;
        addSentRecordingId(id);
        if (isConfigured()) {
            // The sent event goes out before progress, and then Label and Placeholder are posted
            // on the default EventBus.
            RocketEventBus.getInstance().notifySent(this.count, this.upperBound, id);
            RocketEventBus.getInstance().notifyProgress(this.count, this.upperBound);

            EventBus.getDefault().post(new Label(id));
            EventBus.getDefault().post(new Placeholder());
        }
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public int getCount() {
        // UNSET reads as 0.
        return count > 0 ? count : 0;
    }


    /**
     * Replaces the set of sent recording ids with the given list.
     */
    public void setSentRecordingIds(List<String> list) {
        // A null list swaps in a new empty set. Otherwise the existing set is cleared and refilled
        // in place, so anyone holding the old reference sees the new contents.
        if (list == null) {
            sentRecordingIds = new HashSet<>();

        } else {
            if (sentRecordingIds == null) {
                sentRecordingIds = new HashSet<>();
            }
            sentRecordingIds.clear();
            sentRecordingIds.addAll(list);
        }
    }

    public boolean isSent(String id) {
        return getInstance().getSentRecordingIds() == null ? false : getInstance().getSentRecordingIds().contains(id);
    }
}
