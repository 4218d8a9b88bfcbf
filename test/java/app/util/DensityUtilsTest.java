/*
 * Checks dp-to-pixel conversion under the xhdpi qualifier for both helper names, including how a
 * fractional result is rounded.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "xhdpi")
public class DensityUtilsTest {

    @Test
    public void dpIsScaledByDensityAndRounded() {
        Context context = RuntimeEnvironment.getApplication();
        // xhdpi: density 2.0
        assertEquals(20, DensityUtils.dpToPx(10f, context));
        // 1.4 dp times 2.0 is 2.8 px, which rounds to 3 rather than truncating to 2.
        assertEquals(3, DensityUtils.dp2px(1.4f, context));
        // Both helpers agree on 7.5 dp, which is 15 px.
        assertEquals(DensityUtils.dpToPx(7.5f, context), DensityUtils.dp2px(7.5f, context));
    }
}
