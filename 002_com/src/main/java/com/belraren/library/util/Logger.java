package com.belraren.library.util;

/**
 * The logging helpers under this package name (d, e, debug, error, info, log); all members are in app.log.LogUtils.
 */
public class Logger extends app.log.LogUtils {
}
