/*
 * Checks the region picker under Robolectric: at the default level it lists the countries array,
 * picking a row reveals Done, and Done answers the whole entry; at level 2 it lists the provinces
 * array. A shared helper waits for the list to fill and lays it out so rows can be read by adapter
 * position.
 */
package com.belraren.mobile.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.config.StorageConfig;

/**
 * Picking a region: level 1 lists the countries, level 2 the provinces; tapping a row shows Done,
 * and Done answers the whole entry ("code|name").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class RegionSelectActivityTest {

    private static RecyclerView loadedList(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.lst_addresses);
        // Polls up to 100 times, 10 ms apart, until the adapter has rows; it does not fail by
        // itself, so an empty list shows up in the count assertions instead.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exact 480 by 4000 sizing gives the recycler room to bind rows, so
        // findViewHolderForAdapterPosition returns holders instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    @Test
    public void pickingACountryAnswersItsEntry() throws InterruptedException {
        // The storage config gets the application context before the picker is built.
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        ActivityController<RegionSelectActivity> controller =
                Robolectric.buildActivity(RegionSelectActivity.class).setup();
        RegionSelectActivity activity = controller.get();
        String[] countries = activity.getResources().getStringArray(R.array.countries);
        RecyclerView list = loadedList(activity);
        assertEquals(countries.length, list.getAdapter().getItemCount());
        // Done stays invisible until a row is picked.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_done).getVisibility());

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // The row shows only the name part after the bar of its "code|name" entry.
        assertEquals(countries[1].split("\\|")[1],
                ((TextView) row.findViewById(R.id.txt_region)).getText().toString());
        row.findViewById(R.id.bg_region).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_done).getVisibility());

        activity.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The answer is the full entry, code and name, not just the name the row shows.
        assertEquals(countries[1], shadowOf(activity).getResultIntent()
                .getStringExtra(RegionSelectActivity.EXTRA_SELECTED_REGION));
    }

    @Test
    public void levelTwoListsTheProvinces() throws InterruptedException {
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegionSelectActivity.class)
                .putExtra(RegionSelectActivity.EXTRA_REGION_LEVEL, 2);
        RegionSelectActivity activity = Robolectric.buildActivity(RegionSelectActivity.class, intent).setup().get();
        RecyclerView list = loadedList(activity);
        assertEquals(activity.getResources().getStringArray(R.array.provinces).length,
                list.getAdapter().getItemCount());
        // On level 2 the row's bg_taiwan view is GONE.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.bg_taiwan).getVisibility());
    }
}
