/*
 * Returns the library version as a fixed string literal.
 */
package com.dravilix.encoder.filter.entity;

/**
 * 当前库的版本号
 */
public class VersionUtil {

    public static String getLibraryVersion() {
        return "1.3.26";
    }
}
