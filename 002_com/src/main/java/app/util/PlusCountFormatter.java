/*
 * Prints a count, or the limit followed by "+" when the count exceeds it: 120 with limit 99 gives
 * "99+", and 99 gives "99".
 */
package app.util;

public class PlusCountFormatter {

  public static String formatCountWithLimit(int count, int limit) {
    String valueString;
    if (count > limit) {
      valueString = String.format("%d+", limit);
    } else {
      valueString = String.format("%d", count);
    }

    return valueString;
  }

}
