/*
 * Shows the sex picker twice on a bare activity, gathering each answer through the callback, to
 * check the code each option answers and that picking closes the dialog.
 */
package com.belraren.mobile.ui.profile.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Editing the sex on the profile: the picker answers 1 for boy and 2 for girl, then closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SexSelectDialogTest {

    @Test
    public void pickingASexAnswersItsCodeAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // picked::add is the callback, so answers pile up in the order the options are tapped.
        List<Integer> picked = new ArrayList<>();

        SexSelectDialog boy = new SexSelectDialog(activity, picked::add);
        boy.show();
        assertTrue(boy.isShowing());
        boy.findViewById(R.id.sex_boy).performClick();
        // The dialog closes by itself after a pick.
        assertFalse(boy.isShowing());

        SexSelectDialog girl = new SexSelectDialog(activity, picked::add);
        girl.show();
        girl.findViewById(R.id.sex_girl).performClick();

        // One answer per dialog: 1 from the boy option, then 2 from the girl option.
        assertEquals(2, picked.size());
        assertEquals(1, (int) picked.get(0));
        assertEquals(2, (int) picked.get(1));
    }
}
