/*
 * Converts identifiers between camelCase and snake_case; both methods return "" for null or empty
 * input.
 */
package app.util;

import android.text.TextUtils;

public final class StringCaseUtil {

  /**
   * 驼峰要改成下划线
   */
  public static String toSnakeCase(String param) {
    if (TextUtils.isEmpty(param)) {
      return "";
    }

    StringBuilder builder = new StringBuilder(param);
    int offset = 0;
    // offset counts the underscores already inserted, so i + offset is the position in the
    // builder: "userName" becomes "user_Name", then "user_name". A leading capital gives a leading
    // underscore: "Name" becomes "_name".
    for (int i = 0; i < param.length(); i++) {
      if (!Character.isUpperCase(param.charAt(i))) {
        continue;
      }
      builder.insert(i + offset, "_");
      offset++;

    }
    return builder.toString().toLowerCase();
  }

  /**
   * 下划线要改成驼峰
   */
  public static String toCamelCase(String param) {
    if (TextUtils.isEmpty(param))
      return "";

    StringBuilder sb = new StringBuilder();
    // The first block is lowercased, and later non-empty blocks get a capital first letter:
    // "user_NAME" becomes "userName". Empty blocks from doubled underscores are skipped. With a
    // leading underscore the first block is empty, so the next one is also lowercased: "_a_b"
    // becomes "ab".
    for (String blocks : param.split("_")) {
      if (sb.length() == 0) {
        sb.append(blocks.toLowerCase());
      } else if (!blocks.isEmpty()) {
        sb.append(blocks.substring(0, 1).toUpperCase());
        sb.append(blocks.substring(1).toLowerCase());
      }
    }
    return sb.toString();
  }
}
