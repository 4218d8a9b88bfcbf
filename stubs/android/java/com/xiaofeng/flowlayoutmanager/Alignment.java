// Stand-in for flowlayoutmanager (com.xiaofeng.android:flowlayoutmanager, not served by Maven Central): only the members the app calls.
package com.xiaofeng.flowlayoutmanager;

public enum Alignment {
    LEFT, RIGHT, CENTER
}
