/*
 * Every helper here is null-tolerant: the four isEmpty overloads treat null as empty, and isEqual
 * treats two nulls as equal. The remaining methods only delegate to one of these five, so changing
 * a base method changes all of its aliases.
 */
package app.log;

import java.util.Collection;
import java.util.Map;

/**
 * Emptiness and equality checks for text and collections. Extends app.util.StringUtils so that
 * one class carries the whole string-helper family (parsing, base64, colours, ellipsize...).
 */
public class StringUtils extends app.util.StringUtils {

    /**
     * Length alone decides, so whitespace-only text such as " " (length 1) is not empty.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Primitive arrays such as int[] are not Object[], so they can't be passed to this overload.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isTextEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmptyCollection(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean isEqual(Object a, Object b) {
        // With a non-null a, the result is whatever a.equals(b) returns; a null a matches only a
        // null b.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean areEqual(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return isEqual(a, b);
    }
}
