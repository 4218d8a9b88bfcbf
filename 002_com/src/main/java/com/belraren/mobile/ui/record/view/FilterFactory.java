/*
 * Maps an effect id to a new filter with one switch. Nothing is cached, so each caller owns the
 * filter it receives and two effects never share an instance.
 */
package com.belraren.mobile.ui.record.view;

import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter;
import com.belraren.shortvideosdk.texture.impl.filter.NormalFilter;
import com.belraren.shortvideosdk.texture.impl.filter.motion.RainFilter;
import com.belraren.shortvideosdk.texture.impl.filter.motion.ScaleFilter;
import com.belraren.shortvideosdk.texture.impl.filter.motion.ShakeFilter;
import com.belraren.shortvideosdk.texture.impl.filter.motion.SoulDazzleFilter;
import com.belraren.shortvideosdk.texture.impl.filter.motion.WaveFilter;
import com.belraren.shortvideosdk.texture.impl.filter.motion.WhiteShineFilter;

/**
 * Builds the motion-effect filter for an editor effect id (EditorFilterFactory.MOTION_*). Each
 * call returns a fresh filter; an effect with no filter of its own gets the pass-through filter.
 */
public class FilterFactory {

    public BaseFilter createFilter(int id) {
        // Six ids have filters of their own; any other value, including one that is not defined at
        // all, falls to the default.
        switch (id) {
            case EditorFilterFactory.MOTION_FLASH_WHITE:
                return new WhiteShineFilter();
            case EditorFilterFactory.MOTION_SHAKE:
                return new ShakeFilter();
            case EditorFilterFactory.MOTION_SWING:
                return new ScaleFilter();
            case EditorFilterFactory.MOTION_SOUL_OUT:
                return new SoulDazzleFilter();
            case EditorFilterFactory.MOTION_RIPPLE:
                return new WaveFilter();
            case EditorFilterFactory.MOTION_WATER_DROPS:
                return new RainFilter();
            default:
                // Returning a filter rather than null means callers need no null check for ids
                // without an effect.
                return new NormalFilter();
        }
    }
}
