package app.common.base.util;

/**
 * The string helpers under this package name; all members are in app.log.StringUtils.
 */
public class StringUtils extends app.log.StringUtils {
}
