/*
 * Registers a progress callback with a duration on MuxController, writes two frames, releases the
 * muxer and checks the percentages the callback collected in order.
 */
package app.video.mux;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import media.muxer.Muxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The software muxer reports save progress from the frame timestamps against the set duration. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MuxControllerTest {

    @Test
    public void progressFollowsFrameTimeAndStopsShortOfDone() {
        MuxController muxer = new MuxController();
        List<Integer> progress = new ArrayList<>();
        // 20000 is the duration that progress is measured against; the failure callback is left
        // empty.
        muxer.writeSample(new Muxer.ProgressCallback() {
            @Override
            public void onHandleFailure() {
            }

            @Override
            public void onSaveProgress(int value) {
                progress.add(value);
            }
        }, 20000);

        // The frame time over 1000 is set against the duration: 10,000,000 / 1000 = 10,000 of
        // 20,000, so progress is 50.
        muxer.writeFrame(0, 0, new byte[1], 10_000_000L, 0L);
        // 30,000,000 would be 150 percent, but the reported value is held at 99, short of done.
        muxer.writeFrame(0, 0, new byte[1], 30_000_000L, 0L);
        muxer.release();

        assertEquals(50, (int) progress.get(0));
        assertEquals(99, (int) progress.get(1));
    }
}
