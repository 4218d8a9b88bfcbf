package com.belraren.library.util;

/**
 * The file helpers under this package name; all members are in app.log.FileUtils.
 */
public class FileUtils extends app.log.FileUtils {
}
