/*
 * Turns counts into short text. Below a per-method threshold the number is printed as is; above it
 * the count is cut to tenths of a thousand or a million and printed with one decimal and a K or M
 * suffix.
 */
package app.util;

public class CountFormatter {

  /**
   * 格式化数量文字，例如：9950=9950 12345=12.3K 1000000=1.0M
   */
  public static String formatCompact(long count) {
    if (count < 10000) {
      return String.valueOf(count);
    }

    if (count < 1000000) {
      // Integer division truncates rather than rounds: 12345 / 100 = 123, which prints "12.3K",
      // and 12399 also gives "12.3K".
      return formatScaled(count / 100, "K");
    }

    return formatScaled(count / 100000, "M");
  }

  /**
   * 格式化数量文字，例如：950=950 9000=9.0K 1000000=1.0M
   */
  public static String formatCompactFromThousand(long count) {
    if (count < 1000) {
      return String.valueOf(count);
    }

    if (count < 1000000) {
      return formatScaled(count / 100, "K");
    }

    return formatScaled(count / 100000, "M");
  }

  /**
   * 格式化数量文字，例如：9999=9999  100000=100.0K 10000000=10.0M;
   */
  public static String formatCompactFromTenThousand(long count) {
    if (count < 10000) {
      return String.valueOf(count);
    }

    // The K range runs up to ten million here, so 9999999 gives "9999.9K" and 10000000 gives
    // "10.0M".
    if (count < 10000000) {
      return formatScaled(count / 100, "K");
    }

    return formatScaled(count / 100000, "M");
  }

  private static String formatScaled(long num, String suffix) {
    long a, b;
    // a is the whole part and b the tenths digit, and both branches print one decimal, so 10 gives
    // "1.0".
    a = num / 10;
    b = num % 10;
    if (b != 0) {
      return a + "." + b + suffix;
    }

    return a + ".0" + suffix;
  }

  /**
   * 带占位的时间格式。 例：1:5:32 - 01:05:32
   */
  public static String formatTwoDigits(int time) {
    return String.format("%02d", time);
  }
}
