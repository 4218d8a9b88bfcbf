/*
 * Tests the club form's tag and category limits directly on their adapters, with no screen. The
 * tag test adds tags through addTag, whose boolean result says whether a tag was taken, and frees
 * a place with onRemoveRequested. The category test binds one holder per item, clicks their item
 * views and reads the selection back from getSelectedItems in the order the items were picked.
 */
package com.belraren.mobile.ui.club.create.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.belraren.mobile.model.club.ClubCategoryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A club takes at most three tags and at most two categories. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class ClubFormLimitsTest {

    @Test
    public void aFourthTagIsRefused() {
        TagAdapter adapter = new TagAdapter(TagAdapter.MODE_REMOVE);
        assertTrue(adapter.addTag(new TagAdapter.Tag2("movie")));
        TagAdapter.Tag2 travel = new TagAdapter.Tag2("travel");
        assertTrue(adapter.addTag(travel));
        assertTrue(adapter.addTag(new TagAdapter.Tag2("food")));
        // music is refused while three tags are held, and the texts keep the order in which they
        // were added.
        assertFalse(adapter.addTag(new TagAdapter.Tag2("music")));
        assertEquals(Arrays.asList("movie", "travel", "food"), adapter.getTagTexts());

        // Removing one makes room again.
        adapter.onRemoveRequested(travel);
        // After travel is removed, music is taken and goes to the end, giving movie, food, music.
        assertTrue(adapter.addTag(new TagAdapter.Tag2("music")));
        assertEquals(Arrays.asList("movie", "food", "music"), adapter.getTagTexts());
    }

    @Test
    public void aThirdCategoryTapIsIgnoredAndATapOnASelectedOneFreesItsPlace() {
        CategoryAdapter adapter = new CategoryAdapter();
        List<ClubCategoryInfo.CategoryItem> items = new ArrayList<>();
        for (String name : new String[]{"dance", "food", "pets"}) {
            ClubCategoryInfo.CategoryItem item = new ClubCategoryInfo.CategoryItem();
            item.name = name;
            // The id repeats the name, so each of the three items differs from the others.
            item.categoryId = name;
            items.add(item);
        }
        adapter.setItems(items);
        // Only a parent for inflating the holders; it is never shown.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<CategoryAdapter.CategoryViewHolder> holders = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // One holder per position, each bound to its own item, so a click on holders.get(i)
            // acts on items.get(i).
            CategoryAdapter.CategoryViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            holders.add(holder);
        }

        holders.get(0).itemView.performClick();
        holders.get(1).itemView.performClick();
        // This click comes while dance and food are held, so pets is not added.
        holders.get(2).itemView.performClick();
        assertEquals(Arrays.asList(items.get(0), items.get(1)), adapter.getSelectedItems());

        // Clicking dance again deselects it, and pets then takes the freed place after food,
        // giving food, pets.
        holders.get(0).itemView.performClick();
        holders.get(2).itemView.performClick();
        assertEquals(Arrays.asList(items.get(1), items.get(2)), adapter.getSelectedItems());
    }
}
