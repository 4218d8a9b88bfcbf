package com.belraren.mobile.ui.search;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.StorageConfig;

/**
 * Search history: each search goes first in the list, blanks are not kept, at most six stay,
 * the list is there again on the next visit, and clearing empties it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class,
        shadows = com.belraren.library.image.ShadowSoLoader.class, instrumentedPackages = "com.facebook.soloader")
public class SearchActivityTest {

    private static void search(SearchActivity activity, String key) {
        EditText box = activity.findViewById(R.id.search_edit_text);
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static ListView history(SearchActivity activity) {
        return activity.findViewById(R.id.history_list);
    }

    @Test
    public void historyKeepsTheLastSixSearchesAcrossVisits() {
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        // as LangApplication.onCreate does (ImageLoaderHelper with Fresco)
        com.facebook.drawee.backends.pipeline.Fresco.initialize(RuntimeEnvironment.getApplication());
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(first, "cats");
        search(first, "   ");
        search(first, "dogs");
        assertEquals(2, history(first).getAdapter().getCount());
        assertEquals("dogs", history(first).getAdapter().getItem(0));
        assertEquals("cats", history(first).getAdapter().getItem(1));
        for (String key : new String[]{"k1", "k2", "k3", "k4", "k5"}) {
            search(first, key);
        }
        assertEquals(6, history(first).getAdapter().getCount());
        assertEquals("k5", history(first).getAdapter().getItem(0));

        SearchActivity second = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(6, history(second).getAdapter().getCount());
        assertEquals("dogs", history(second).getAdapter().getItem(5));

        second.findViewById(R.id.clear_history).performClick();
        assertEquals(View.GONE, second.findViewById(R.id.history_container).getVisibility());
        SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.GONE, third.findViewById(R.id.history_container).getVisibility());
    }
}
