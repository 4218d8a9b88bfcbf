package app.core.business.util;

import app.util.ConfigManager;

/**
 * Copy and paste in the comment input: disabled when the system config turns it off
 * (COMMENT_ENABLE_COPY_PASTE false); allowed until a config says otherwise.
 */
public class CopyPasteHelper {
    public static boolean isDisabled() {
        return !ConfigManager.getInstance().isEditMenuUnrestricted();
    }
}
