/*
 * A process-wide map from sort key to ViewState, filled when the singleton is built with one entry
 * for each of the five keys 1 to 5. updateState ignores any other key, such as SORT_NONE, and
 * getState returns null for it.
 */
package com.belraren.mobile.ui.wall.cache;

import android.util.SparseArray;

import com.belraren.mobile.ui.wall.WallSortType;

public class ViewStateStore {
    private SparseArray<ViewState> states = new SparseArray<>();

    public static ViewStateStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ViewStateStore() {
        states.put(WallSortType.SORT_TIME, new ViewState());
        states.put(WallSortType.SORT_HOT, new ViewState());
        states.put(WallSortType.SORT_RANK, new ViewState());
        states.put(WallSortType.SORT_FOLLOW, new ViewState());
        states.put(WallSortType.SORT_NEW, new ViewState());
    }

    /**
     * Writes into the existing ViewState, so an object returned earlier by getState shows the
     * change.
     */
    public void updateState(int key, int position, boolean isFlagged) {
        ViewState state = states.get(key);
        if (state != null) {
            state.setPosition(position);
            state.setFlagged(isFlagged);
        }
    }

    public ViewState getState(int key) {
        return states.get(key);
    }

    private static class InstanceHolder {
        /**
         * Built once by JVM class initialization, on the first getInstance call.
         */
        public static final ViewStateStore INSTANCE = new ViewStateStore();
    }
}
