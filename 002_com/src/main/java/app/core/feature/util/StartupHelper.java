package app.core.feature.util;

/**
 * Start-up hook that LangApplication calls once, after crash reporting is set up. Nothing in the
 * program registers work for it, so it does nothing.
 */
public class StartupHelper {

    public static void init() {
    }
}
