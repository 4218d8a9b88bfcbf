package com.belraren.mobile.ui.personal;

import com.belraren.mobile.ui.wall.event2.IntPair;

/**
 * The page that shows the works and collected counts of its tabs: first is the count, second the
 * tab (0 works, 1 collected).
 */
public interface TabChangeListener {
    void onTabChanged(IntPair event);
}
