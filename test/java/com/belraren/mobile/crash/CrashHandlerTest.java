/*
 * Checks the crash path end to end in a Robolectric process whose Application is the shell test
 * one. The handler must already be the process default when the test body starts. A thread that
 * throws and is never caught must then leave exactly one report. CrashFileStore reads that report
 * back as a CrashException, with the thrown exception as its cause.
 */
package com.belraren.mobile.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The app's own Application installs CrashHandler as the process handler; an exception nobody
 * catches leaves a crash file that the next start can read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionLeavesACrashFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The Application's startup must have installed the handler before this point; otherwise
        // the thread's exception goes to another handler and no crash file is written.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        IllegalStateException boom = new IllegalStateException("boom");
        Thread crashing = new Thread(() -> {
            throw boom;
        });
        crashing.start();
        // The five-second bound keeps a hanging handler from blocking the run; if the thread is
        // still alive, the next assert fails.
        crashing.join(5000);
        assertFalse(crashing.isAlive());

        List<Throwable> reports = CrashFileStore.loadCrashReports(context);
        // Exactly one report: a report left by any other thread in this process would break the
        // count.
        assertEquals(1, reports.size());
        assertTrue(reports.get(0) instanceof CrashException);
        assertEquals("boom", reports.get(0).getCause().getMessage());
    }
}
