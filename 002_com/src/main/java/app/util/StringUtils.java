/*
 * Static helpers for turning strings into numbers, colors, Base64 and styled text, and for null or
 * blank checks. The number, color and Base64 converters catch their own exceptions and return a
 * fallback instead of throwing. That fallback is a default, -1 or the input itself.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;

import app.log.LogUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtils {

    public static String formatCount(Context context, long count) {
        String ret;
        // Below 100000 the plain number is returned. Below 100000000 it is divided by 10000, and
        // above that by 100000000, with at most one decimal and no unit text. For example, 123456
        // gives 12.3, 100000 gives 10 and 250000000 gives 2.5.
        if (count < 100000) {
            ret = String.valueOf(count);
        } else if (count < 100000000) {
            ret = new DecimalFormat("#####.#").format((float) count / 10000.0f);
        } else {
            ret = new DecimalFormat("#####.#").format((float) count / 100000000.0f);
        }

        return ret;
    }

    public static String base64Encode(String str) {
        String encode = str;
        try {
            if (str != null) {
                // NO_WRAP keeps the output on one line. Null comes back as null, and on an
                // exception the input is returned unchanged.
                byte[] encodeByte = Base64.encode(encode.getBytes("utf-8"), Base64.NO_WRAP);
                encode = new String(encodeByte, "utf-8");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encode;
    }
    public static int safeParseInt(String str, int defaultValue) {
        int result = defaultValue;
        try {
            // Null or empty input gives the default without logging. Text that fails to parse,
            // such as "12a", is logged and also gives the default.
            if (str != null && str.length() != 0) {
                result = Integer.valueOf(str);
            }
        } catch (Throwable t) {
            LogUtils.logWtf("StringUtils", "safeParseInt " + str);
        }
        return result;
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            // There is no trimming, so " 12" and null both give the default.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean isNullOrBlankLiteral(String str) {
        // Trims before comparing, so whitespace-only text counts as empty. The literal match is
        // case-sensitive, so "NULL" does not count.
        return str == null || str.trim().equals("") || str.trim().equals("null");
    }

    public static boolean isNullOrEmptyIgnoreCase(String s) {
        // Unlike the neighbouring checks, whitespace-only text such as "  " returns false here,
        // while "NULL" or " Null " returns true.
        return s == null || "".equals(s) || "null".equals(s.trim().toLowerCase());
    }

    public static boolean isNullOrEmptyTrimmed(String s) {
        return s == null || "".equals(s.trim()) || "null".equals(s.trim());
    }

    public static boolean isJsonLike(String str) {
        // The prefix test uses the untrimmed string, so " {}" is not treated as JSON.
        return !isNullOrBlankLiteral(str) && (str.startsWith("{") || str.startsWith("["));
    }

    public static  boolean containsSpecialChar(String input) {
        // Matches a space, underscore, ASCII punctuation, full-width punctuation, or a newline,
        // carriage return or tab. Letters, digits and the hyphen do not match, so "a-b" gives
        // false and "a_b" gives true. Input must be non-null.
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";

        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(input);
        return matcher.find();
    }

    public static int parseColorOrDefault(String colorString){
        try {
            if (app.log.StringUtils.isEmpty(colorString)) {
                return 0xFF1F8AFF;
            } else {
                return Color.parseColor(colorString);
            }

        } catch (Exception e) {
           return 0xFF1F8AFF;

        }
    }
    public static long safeParseLong(String value) {
        // -1 is the fallback for null, empty and unparseable input, so a caller cannot tell it
        // apart from the text "-1".
        long result = -1;
        try {
            if (value != null && value.length() != 0) {
                result = Long.valueOf(value);
            }
        } catch (Throwable t) {
            LogUtils.logWtf("StringUtils", "safeParseLong " + value);
        }
        return result;
    }

    public static String removeSpecialChars(String input) throws PatternSyntaxException {
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(input);
        // Every match is removed, so "a b_c!" becomes "abc". trim then strips any leading or
        // trailing control characters that are left.
        return matcher.replaceAll("").trim();
    }

    public static int parseColorOr(String colorStr, int defColor) {
        try {
            if (!app.log.StringUtils.isEmpty(colorStr)) {
                return Color.parseColor(colorStr);
            } else {
                return defColor;
            }
        } catch (Exception e) {
            return defColor;
        }
    }

    public static String base64Decode(String str) {
        String decode = str;
        try {
            if (str != null) {
                // Text that is not valid Base64 is returned as it was, after the stack trace is
                // printed.
                byte[] decodeByte = Base64.decode(decode, Base64.NO_WRAP);
                decode = new String(decodeByte, "utf-8");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decode;
    }

    public static long parseLongOr(String value, long defValue) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int toInt(Object val) {
        if (val == null) {
            return 0;
        }

        // Goes through toString, so Integer 5 gives 5, but Double 2.0 ("2.0") and a Long outside
        // int range both give 0.
        return StringUtils.parseIntOrDefault(val.toString(), 0);
    }

    public static boolean equalsLoose(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        }

        if (o1 == null || o2 == null) {
            return false;
        }

        if (o1 instanceof String && o2 instanceof String) {
            return ((String) o1).equalsIgnoreCase((String) o2);
        }

        if (o1 instanceof Integer && o2 instanceof Integer) {
            return o1.equals(o2);
        }

        if (o1 instanceof Long && o2 instanceof Long) {
            return o1.equals(o2);
        }

        // Mixed types compare the string case-sensitively with String.valueOf of the other object.
        // So "5" equals Integer 5 or Long 5L, but Integer 5 and Long 5L fall through to false.
        if (o1 instanceof String) {
            return o1.equals(String.valueOf(o2));
        }

        if (o2 instanceof String) {
            return o2.equals(String.valueOf(o1));
        }

        return false;
    }

    public static Spannable highlightRange(String content, int start, int end) {
        Spannable spannable = new SpannableStringBuilder(content);
        // start is inclusive and end exclusive, and both must lie within content.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
        spannable.setSpan(
                new ForegroundColorSpan(Color.parseColor("#fff13f")),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public static String collapseDoubleNewlines(String str) {
        if (str == null) {
            return str;
        }

        if (!str.contains("\n\n")) {
            return str;
        }

        // Repeats until no pair remains, so any run of newlines becomes one: "\n\n\n" becomes
        // "\n\n" and then "\n".
        return collapseDoubleNewlines(str.replace("\n\n", "\n"));
    }

    public static int countChar(String s, char target) {
        int count  = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == target) {
                count++;
            }
        }

        return count;
    }

    public static int parseColorWithAlpha(String colorStr, String alphaStr) {
        int defColor = 0x26FFFFFF;
        try {
            if (app.log.StringUtils.isEmpty(colorStr)) {
                return defColor;
            }

            if (app.log.StringUtils.isEmpty(alphaStr)) {
                return Color.parseColor(colorStr);
            }

            int color = Color.parseColor(colorStr);

            // Only a two-character alpha is applied. The color is written as eight hex digits, its
            // first two are replaced, and the result is parsed as a long because values from
            // 80000000 up exceed int. For example, "#1F8AFF" with "80" gives FF1F8AFF, then
            // 801F8AFF. Any other alpha length leaves the color as parsed, and a non-hex alpha
            // gives the default.
            if (alphaStr.length() == 2) {
                StringBuilder sb = new StringBuilder(String.format("%08X", color));
                sb.replace(0, 2, alphaStr);
                color = (int) Long.parseLong(sb.toString(), 16);
            }
            return color;
        } catch (Exception e) {
            return defColor;
        }
    }

    public static String ellipsize(String input, int maxSize) {
        if (app.log.StringUtils.isEmpty(input)) {
            return input;
        }

        // A longer string is cut to maxSize characters plus "...", so "abcdef" with 4 gives
        // "abcd...". maxSize must not be negative.
        if (input.length() <= maxSize) {
            return input;
        } else {
            return input.substring(0, maxSize) + "...";
        }
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
