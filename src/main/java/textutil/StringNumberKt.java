/*
 * Parses a signed long in a given radix and returns null instead of throwing for empty text, a
 * lone sign, a rejected digit or a value outside the long range.
 */
package textutil;

class StringNumberKt extends StringsBaseExt {
    public StringNumberKt() {

    }

    public static Long toLongOrNull(String value) {
        return StringNumberKt.parseLongOrNull(value, 10);
    }

    public static final Long parseLongOrNull(String value, int radix) {
        RadixChecks.checkRadix(radix);
        int len = value.length();
        if (len == 0) {
            return null;
        }
        int start = 0;
        char first = value.charAt(0);
        // Digits are summed as negatives so Long.MIN_VALUE fits; a minus sign widens the bound
        // from -Long.MAX_VALUE to Long.MIN_VALUE.
        long limit = -9223372036854775807L;
        boolean isNegative;
        if (first < '0') {
            isNegative = true;
            if (len == 1) {
                return null;
            }
            if (first == '-') {
                limit = Long.MIN_VALUE;
                start = 1;
            } else {
                if (first != '+') {
                    return null;
                }
                start = 1;
                isNegative = false;
            }
        } else {
            isNegative = false;
        }
        long result = 0L;
        // limit before multiplying for the largest radix (36); narrowed to limit / radix once passed
        long limitBeforeMul = -256204778801521550L;
        for (int index = start; index < len; index++) {
            int digit = CharDigits.digitOf(value.charAt(index), radix);
            if (digit < 0) {
                return null;
            }
            // The constant is Long.MIN_VALUE / 36 = -256204778801521550; crossing the bound again
            // after it has been narrowed means overflow.
            if (result < limitBeforeMul) {
                if (limitBeforeMul != -256204778801521550L) {
                    return null;
                }
                limitBeforeMul = limit / radix;
                if (result < limitBeforeMul) {
                    return null;
                }
            }
            long multiplied = result * radix;
            // Rejects when multiplied - digit would pass limit: for "9223372036854775808" the last
            // step compares -9223372036854775800 with -9223372036854775799 and returns null, while
            // a leading minus lowers limit by one and yields Long.MIN_VALUE.
            if (multiplied < limit + digit) {
                return null;
            }
            result = multiplied - digit;
        }
        return isNegative ? Long.valueOf(result) : Long.valueOf(-result);
    }
}
