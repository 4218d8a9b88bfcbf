package com.belraren.mobile.ui.property;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belraren.mobile.ui.wall.WallTestSupport;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The props panel lists the user's items from the server, preselects the first one and uses it on
 * the video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class PropertyDialogTest {

    @Test
    public void firstItemIsUsedOnTheVideo() throws Exception {
        WallTestSupport.startBackend();
        WallTestSupport.login("0911000001");
        int before = WallTestSupport.get("/imapi-node/api/v1/property/panel/items").getJSONArray("results").size();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PropertyDialog dialog = new PropertyDialog(activity, "2004");
        dialog.show();

        View use = dialog.findViewById(R.id.use);
        WallTestSupport.waitFor(() -> dialog.findViewById(R.id.property_view_pager).getVisibility() == View.VISIBLE);
        WallTestSupport.waitFor(use::isEnabled);
        assertTrue(before > 0);

        use.performClick();
        WallTestSupport.waitFor(() -> {
            try {
                return WallTestSupport.get("/imapi-node/api/v1/property/panel/items").getJSONArray("results").size() == before - 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(before - 1, WallTestSupport.get("/imapi-node/api/v1/property/panel/items").getJSONArray("results").size());
        dialog.dismiss();
    }
}
