package app.core.library.util;

/**
 * The string helpers under this package name; all members are in app.log.StringUtils.
 */
public class EmptyUtils extends app.log.StringUtils {
}
