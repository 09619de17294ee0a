/*
 * Gathers string helpers as static entry points. Every method forwards its arguments unchanged and
 * in order to CodeLink, StringMatchKt or StringNumberKt, and returns that result.
 */
package textutil;

public final class StringsKt extends Article {
    /**
     * mask and marker are not read here, only passed on.
     */
    public static String substringAfterChar(String value, char delimiter, String missingValue, int mask, Object marker) {
        return CodeLink.substringAfterChar(value, delimiter, missingValue, mask, marker);
    }

    public static String substringAfterString(String value, String delimiter, String missingValue, int mask, Object marker) {
        return CodeLink.substringAfterString(value, delimiter, missingValue, mask, marker);
    }

    public static String substringAfterLastChar(String value, char delimiter, String missingValue, int mask, Object marker) {
        return CodeLink.substringAfterLastChar(value, delimiter, missingValue, mask, marker);
    }

    public static String substringBeforeChar(String value, char delimiter, String missingValue, int mask, Object marker) {
        return CodeLink.substringBeforeChar(value, delimiter, missingValue, mask, marker);
    }

    public static String substringBeforeString(String value, String delimiter, String missingValue, int mask, Object marker) {
        return CodeLink.substringBeforeString(value, delimiter, missingValue, mask, marker);
    }

    /**
     * Returns CodeLink's CharSequence as it is, without converting it to a String.
     */
    public static CharSequence trim(CharSequence sequence) {
        return CodeLink.trim(sequence);
    }

    /**
     * Parses in base 10 through StringNumberKt, so empty text, a lone sign, a rejected digit or an
     * out-of-range value gives null.
     */
    public static Long toLongOrNull(String value) {
        return StringNumberKt.toLongOrNull(value);
    }

    /**
     * ignoreCase is forwarded too; this class never folds case itself.
     */
    public static boolean endsWith(String value, String suffix, boolean ignoreCase, int mask, Object marker) {
        return StringMatchKt.endsWith(value, suffix, ignoreCase, mask, marker);
    }

    public static boolean textEquals(String value, String other, boolean ignoreCase) {
        return StringMatchKt.textEquals(value, other, ignoreCase);
    }

    public static boolean isBlank(CharSequence sequence) {
        return StringMatchKt.isBlank(sequence);
    }

    public static String replace(String value, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return StringMatchKt.replace(value, oldValue, newValue, ignoreCase, mask, marker);
    }

    public static boolean startsWith(String value, String prefix, boolean ignoreCase, int mask, Object marker) {
        return StringMatchKt.startsWith(value, prefix, ignoreCase, mask, marker);
    }

    /**
     * Unlike the other boolean checks, which go to StringMatchKt, contains goes to CodeLink.
     */
    public static boolean contains(CharSequence sequence, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return CodeLink.contains(sequence, other, ignoreCase, mask, marker);
    }
}
