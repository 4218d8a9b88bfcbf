/*
 * Holds the shared integer codes for filter kinds and individual filters, plus two enums that pair
 * each motion or time filter with its display string, drawable and code; the adapter builds its
 * lists from these enums and the seek bar compares against the same codes.
 */
package com.belraren.mobile.ui.record.view;

import com.belraren.shortvideo.R;

public class EditorFilterFactory {
    public static final int TYPE_MOTION = 0;
    public static final int TYPE_TIME = 1;

    /**
     * Motion and time codes share one 0-to-10 numbering, so a single int identifies a filter of
     * either kind.
     */
    public static final int MOTION_NONE = 0;
    public static final int MOTION_DAZZLE = 1;
    public static final int MOTION_NINE = 2;
    public static final int RESERVED_INDEX_3 = 3;
    public static final int MOTION_MIRROR = 4;
    public static final int MOTION_EDGE = 5;
    public static final int MOTION_SHAKE = 6;
    public static final int TIME_NONE = 7;
    public static final int TIME_BACK = 8;
    public static final int TIME_SLOW = 9;
    public static final int TIME_REPEAT = 10;


    public static final int[] RESOURCE_IDS = {2131099807, 2131099800, 2131099803, 2131099804, 2131099802,
            2131099801, 2131099805, 2131099799, 2131099806};

    /**
     * Each entry holds a name string, a normal drawable, a selected drawable and its code; NONE
     * uses one drawable for both states.
     */
    public enum TIME_FILTERS {
        NONE(R.string.none, R.drawable.no_time_effect_ic, R.drawable.no_time_effect_ic, TIME_NONE),
        BACK(R.string.back_in_time, R.drawable.reverse_time_normal, R.drawable.reverse_time_pressed, TIME_BACK),
        SLOW(R.string.bullet_time, R.drawable.slow_time_normal, R.drawable.slow_time_pressed, TIME_SLOW),
        REPEAT(R.string.coming_again_and_again, R.drawable.repeat_time_normal, R.drawable.repeat_time_pressed,
               TIME_REPEAT);

        public int nameId;
        public int imageId;
        public int selectId;
        public int index;

        TIME_FILTERS(int nameId, int imageId, int selectId, int index) {
            this.nameId = nameId;
            this.imageId = imageId;
            this.selectId = selectId;
            this.index = index;
        }
    }

    /**
     * Declaration order is the on-screen order, since the adapter indexes values() by position;
     * EDGE comes before MIRROR though its code is higher, and MOTION_NONE has no entry.
     */
    public enum MOTION_FILTERS {
        DAZZLE(R.string.ghost, R.drawable.soul_effect_ic, MOTION_DAZZLE),
        NINE(R.string.fission, R.drawable.fission_effect_ic, MOTION_NINE),
        EDGE(R.string.black_hold, R.drawable.black_hole_ic, MOTION_EDGE),
        MIRROR(R.string.mirror, R.drawable.mirror_ic, MOTION_MIRROR),
        SHAKE(R.string.shake, R.drawable.shake_ic, MOTION_SHAKE);

        public int nameId;
        public int imageId;
        public int index;

        MOTION_FILTERS(int nameId, int imageId, int index) {
            this.nameId = nameId;
            this.imageId = imageId;
            this.index = index;
        }
    }
}
