/*
 * Version-check reply. Its two getters turn null strings into empty ones, so callers can use them
 * without null checks.
 */
package com.belraren.mobile.model.version;

public class LatestVersionInfo {
    public String current_version;

    public boolean has_new;

    public String version_memo;

    public boolean is_upgrade;

    public String upgrade_url;

    public String getCurrentVersion() {
        return current_version == null ? "" : current_version;
    }

    public String getVersionMemo() {
        return version_memo == null ? "" : version_memo;
    }
}
