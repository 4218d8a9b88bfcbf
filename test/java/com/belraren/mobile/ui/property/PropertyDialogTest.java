/*
 * Drives the props dialog against the in-process test backend and checks the result on the server
 * side. It seeds four properties owned by "1001" and counts the panel items through the API. It
 * then opens the dialog on a bare Robolectric activity and uses the preselected item, waiting
 * until the API count drops by one. Finally it picks the fourth grid cell, checks that the cell
 * lies inside the grid's width, uses it, and waits until the store marks item 5104 as used.
 */
package com.belraren.mobile.ui.property;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.ui.wall.WallTestSupport;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The props panel lists the user's items from the server, preselects the first one and uses it on
 * the video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class PropertyDialogTest {

    @Test
    public void firstItemIsUsedOnTheVideo() throws Exception {
        // The backend is kept so the loop can write rows straight into its store and the last wait
        // can read them back.
        Backend backend = WallTestSupport.startBackend();
        WallTestSupport.login("0911000001");
        for (int sn = 5101; sn <= 5104; sn++) { // four more, so that four are left once the first is used
            // Each row gets its own item_sn, 5101 to 5104; the last check looks up "5104", the
            // final sn this loop writes.
            backend.store.put("properties", new com.alibaba.fastjson.JSONObject().fluentPut("item_sn", sn).fluentPut("owner", "1001")
                    .fluentPut("item_name", "Prop " + sn).fluentPut("item_img", backend.baseUrl() + "/media/cover/item1.png")
                    .fluentPut("expire_ts", 0).fluentPut("used", 0));
        }
        // The baseline is read from the same endpoint the later waits poll, so it counts the
        // seeded rows plus any the backend already held.
        int before = WallTestSupport.get("/imapi-node/api/v1/property/panel/items").getJSONArray("results").size();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PropertyDialog dialog = new PropertyDialog(activity, "2004");
        dialog.show();

        View use = dialog.findViewById(R.id.use);
        // Use is clicked only after the pager shows the loaded items and the button is enabled
        // with an item preselected.
        WallTestSupport.waitFor(() -> dialog.findViewById(R.id.property_view_pager).getVisibility() == View.VISIBLE);
        WallTestSupport.waitFor(use::isEnabled);
        assertTrue(before > 0);

        use.performClick();
        // The poll's lambda cannot throw checked exceptions, so failures are wrapped; with four
        // items before the use, it waits for three.
        WallTestSupport.waitFor(() -> {
            try {
                return WallTestSupport.get("/imapi-node/api/v1/property/panel/items").getJSONArray("results").size() == before - 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(before - 1, WallTestSupport.get("/imapi-node/api/v1/property/panel/items").getJSONArray("results").size());

        // The four left lie in one row of the grid, the 4th whole inside it; tapped, it is the one used.
        WallTestSupport.waitFor(() -> dialog.findViewById(R.id.property_view_pager).getVisibility() == View.VISIBLE && use.isEnabled());
        ViewGroup grid = dialog.findViewById(R.id.property_grid);
        // Index 3 is the fourth cell; the assertion message shows its right edge against the
        // grid's width.
        View fourth = grid.getChildAt(3);
        assertTrue(fourth.getRight() + " > " + grid.getWidth(), fourth.getRight() <= grid.getWidth());
        ScreenSupport.tap(fourth);
        ScreenSupport.tap(use);
        // The wait reads the store row rather than the API, so it checks that the tapped cell, not
        // the preselected one, was used.
        WallTestSupport.waitFor(() -> backend.store.get("properties", "5104").getIntValue("used") == 1);
        dialog.dismiss();
    }
}
