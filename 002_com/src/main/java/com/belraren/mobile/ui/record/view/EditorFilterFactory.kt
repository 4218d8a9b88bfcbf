/*
 * Provides the fixed catalog of editor effects: thirteen motion effects keyed 100 to 112 and four
 * time effects keyed 0 to 3. Each entry is an EditorFilterResource holding string, icon,
 * selected-icon and color resource ids. Every factory builds both tables once in its fields, and
 * the lazily created shared instance lets callers reuse one copy. Callers read a table's count and
 * then fetch entries by position with a type flag, while color lookup goes by motion key instead.
 */
package com.belraren.mobile.ui.record.view

import android.util.SparseArray
import com.belraren.shortvideo.R

class EditorFilterFactory {

    /**
     * Both tables are filled in their init blocks, so counts and lookups are ready as soon as the
     * factory is constructed.
     */
    private val motionFilterResources = EditorFilterFactory.MotionFilterResources()
    private val timeFilterResources = EditorFilterFactory.TimeFilterResources()

    fun getMotionFilterCount(): Int {
        return this.motionFilterResources.size()
    }

    fun getTimeFilterCount(): Int {
        return this.timeFilterResources.size()
    }

    /**
     * Only type 1 (TYPE_TIME) selects the time table; any other value falls through to motion.
     * index is a position in key order, not a key. For example, valueAt(2) on the time table is
     * TIME_SLOW and valueAt(3) is TIME_REPEAT, because SparseArray keeps keys sorted no matter the
     * insertion order.
     */
    fun getFilterResource(type: Int, index: Int): EditorFilterResource {
        return if (type == 1) {
            timeFilterResources.valueAt(index)
        } else {
            motionFilterResources.valueAt(index)
        }
    }

    /**
     * Unlike getFilterResource, this looks up by key, so index must be a motion constant such as
     * MOTION_SHAKE (102). A position such as 2, or any time key, finds no entry and yields 0.
     */
    fun getColorId(index: Int): Int {
        val res: EditorFilterResource? = motionFilterResources.get(index)
        return res?.colorId ?: 0
    }

    companion object {

        /**
         * Motion keys start at 100, so they stay clear of the time keys 0 to 3.
         */
        const val MOTION_GLITCH = 100
        const val MOTION_FLASH_WHITE = MOTION_GLITCH + 1
        const val MOTION_SHAKE = MOTION_GLITCH + 2
        const val MOTION_SWING = MOTION_GLITCH + 3
        const val MOTION_SOUL_OUT = MOTION_GLITCH + 4
        const val MOTION_SPOT = MOTION_GLITCH + 5
        const val MOTION_FIREWORKS = MOTION_GLITCH + 6
        const val MOTION_RIPPLE = MOTION_GLITCH + 7
        const val MOTION_WATER_DROPS = MOTION_GLITCH + 8
        const val MOTION_LASER = MOTION_GLITCH + 9
        const val MOTION_GLARE = MOTION_GLITCH + 0xa
        const val MOTION_LASER_LIGHT = MOTION_GLITCH + 0xb
        const val MOTION_CONTRAST = MOTION_GLITCH + 0xc
        const val TIME_NONE = 0
        const val TIME_REVERSE = TIME_NONE + 1
        const val TIME_SLOW = TIME_NONE + 2
        const val TIME_REPEAT = TIME_NONE + 3
        /**
         * The type flags reuse time values: 1 selects the time table in getFilterResource and 0
         * selects the motion table.
         */
        const val TYPE_TIME = TIME_REVERSE
        const val TYPE_MOTION = TIME_NONE

        /**
         * 单例模式
         */
       val instance: EditorFilterFactory by lazy {
            // by lazy uses synchronized initialization by default, so concurrent first calls still
            // create a single factory.
            EditorFilterFactory()
        }

        /** The shared instance (created on first use). */
        @JvmStatic
        fun getLazyInstance(): EditorFilterFactory = instance

    }

     /**
      * This is the motion table, keyed by the MOTION_ constants; only these entries carry a
      * nonzero color resource, which getColorId reads.
      */
     class MotionFilterResources : SparseArray<EditorFilterResource>() {
        init {
            put(MOTION_GLITCH,
                    EditorFilterResource(MOTION_GLITCH, R.string.glitch, R.drawable.glitch, R.drawable.glitch_selected, R.color.effect_glitch))
            put(MOTION_FLASH_WHITE,
                    EditorFilterResource(MOTION_FLASH_WHITE, R.string.flash_white, R.drawable.flash_white, R.drawable.flash_white_selected, R.color.effect_flash_white))
            put(MOTION_SHAKE,
                    EditorFilterResource(MOTION_SHAKE, R.string.shake, R.drawable.shake, R.drawable.shake_selected, R.color.effect_shake))
            put(MOTION_SWING,
                    EditorFilterResource(MOTION_SWING, R.string.swing, R.drawable.swing, R.drawable.swing_selected, R.color.effect_swing))
            put(MOTION_SOUL_OUT,
                    EditorFilterResource(MOTION_SOUL_OUT, R.string.soul_out, R.drawable.soul_out, R.drawable.soul_out_selected, R.color.effect_soul_out))
            put(MOTION_SPOT,
                    EditorFilterResource(MOTION_SPOT, R.string.spot, R.drawable.spot, R.drawable.spot_selected, R.color.effect_spot))
            put(MOTION_FIREWORKS,
                    EditorFilterResource(MOTION_FIREWORKS, R.string.fireworks, R.drawable.fireworks, R.drawable.fireworks_selected, R.color.effect_fireworks))
            put(MOTION_RIPPLE,
                    EditorFilterResource(MOTION_RIPPLE, R.string.ripple, R.drawable.ripple, R.drawable.ripple_selected, R.color.effect_ripple))
            put(MOTION_WATER_DROPS,
                    EditorFilterResource(MOTION_WATER_DROPS, R.string.water_drops, R.drawable.water_drops, R.drawable.water_drops_selected, R.color.effect_water_drops))
            put(MOTION_LASER,
                    EditorFilterResource(MOTION_LASER, R.string.laser, R.drawable.laser, R.drawable.laser_selected, R.color.effect_laser))
            put(MOTION_GLARE,
                    EditorFilterResource(MOTION_GLARE, R.string.glare, R.drawable.glare, R.drawable.glare_selected, R.color.effect_glare))
            put(MOTION_LASER_LIGHT,
                    EditorFilterResource(MOTION_LASER_LIGHT,R.string.laser_light, R.drawable.laser_light, R.drawable.laser_light_selected, R.color.effect_laser_light))
            put(MOTION_CONTRAST,
                    EditorFilterResource(MOTION_CONTRAST, R.string.contrast, R.drawable.contrast, R.drawable.contrast_selected, R.color.effect_contrast))
        }
    }

    /**
     * In the time table every entry has colorId 0, and TIME_NONE uses the same drawable for its
     * normal and selected states.
     */
    class TimeFilterResources : SparseArray<EditorFilterResource>() {
        init {
                put(TIME_NONE,
                EditorFilterResource(
                    TIME_NONE,
                    R.string.none,
                    R.drawable.time_filter_none,
                    R.drawable.time_filter_none,
                    0
                )
            )
            put(TIME_REVERSE,
                    EditorFilterResource(TIME_REVERSE, R.string.back_in_time, R.drawable.time_reverse, R.drawable.time_reverse_selected, 0))
            // Although it is put before TIME_SLOW, the sorted keys still place SLOW at position 2
            // and REPEAT at position 3.
            put(TIME_REPEAT,
                    EditorFilterResource(TIME_REPEAT, R.string.repeat, R.drawable.time_repeat, R.drawable.time_repeat_selected, 0))
            put(TIME_SLOW,
                    EditorFilterResource(TIME_SLOW, R.string.slow_motion, R.drawable.time_slow, R.drawable.time_slow_selected, 0))
        }
    }
}
