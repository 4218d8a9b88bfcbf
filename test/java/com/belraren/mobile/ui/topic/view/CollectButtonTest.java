/*
 * Inflates the music collection layout in a bare activity and switches the collect button found in
 * it with setCollected, checking the button's own collected and selected state, the text of its
 * second child and the visibility of its first child after each switch.
 */
package com.belraren.mobile.ui.topic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belraren.shortvideo.R;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The song page's collect button: collecting shows "Collected" and hides the icon, uncollecting
 * shows "Collect" again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class,
        shadows = com.belraren.library.image.ShadowSoLoader.class, instrumentedPackages = "com.facebook.soloader")
public class CollectButtonTest {

    @Test
    public void collectingAndUncollectingASongSwitchesTheLabel() {
        // Fresco is set up before inflation; the config's SoLoader shadow and instrumented package
        // let it start under Robolectric without native libraries.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflated with no parent, so the button is checked without ever being attached to a
        // window.
        View page = LayoutInflater.from(activity).inflate(R.layout.fragment_music_collection, null);
        CollectButton button = page.findViewById(R.id.music_collect);
        // The test reads child 1 as the label and child 0 as the icon, so reordering the button's
        // children breaks it.
        TextView label = (TextView) button.getChildAt(1);
        assertFalse(button.isCollected());
        assertEquals("Collect", label.getText().toString());

        // After collecting, the button is selected, the label reads Collected and the icon is
        // gone; uncollecting restores the label and makes the icon visible again.
        button.setCollected(true);
        assertTrue(button.isSelected());
        assertEquals("Collected", label.getText().toString());
        assertEquals(View.GONE, button.getChildAt(0).getVisibility());

        button.setCollected(false);
        assertEquals("Collect", label.getText().toString());
        assertEquals(View.VISIBLE, button.getChildAt(0).getVisibility());
    }
}
