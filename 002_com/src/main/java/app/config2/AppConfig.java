package app.config2;

/**
 * Process-wide switches the player pages read: the test-mode badge, the debug overlay, and
 * whether a task reward dialog is on screen (set while it shows, cleared on dismiss).
 */
public class AppConfig {
    public static boolean isTestMode = false;
    public static boolean debugInfoEnabled = false;
    public static boolean taskDialogShowing = false;
}
