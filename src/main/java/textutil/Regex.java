/*
 * Wraps a compiled java.util.regex Pattern and splits text around its matches, keeping empty
 * pieces, trailing ones included.
 */
package textutil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Regex implements Serializable {
    public static final Companion Companion = new Companion();
    private final Pattern nativePattern;

    public Regex(String pattern) {
        this(Regex.compile(pattern));
    }

    private static Pattern compile(String pattern) {
        Pattern pattern2 = Pattern.compile(pattern);
        return pattern2;
    }

    public Regex(Pattern nativePattern) {
        this.nativePattern = nativePattern;
    }

    public final List<String> split(CharSequence input, int limit) {
        CodeLink.checkLimit(limit);
        Matcher matcher = this.nativePattern.matcher(input);
        // With limit 1 or no match at all, the whole input goes to za.l_2.b and that result is
        // returned.
        if (limit == 1 || !matcher.find()) {
            return za.l_2.b(input.toString());
        }

        ArrayList<String> outl = new ArrayList<>(limit > 0 ? nb.d_2.c(limit, 10) : 10);
        int index = 0;
        // count caps the pieces cut before the tail; limit 0 makes it -1, which removes the cap.
        int count = limit - 1;
        do {
            outl.add(input.subSequence(index, matcher.start()).toString());
            index = matcher.end();
        } while ((count < 0 || outl.size() != count) && matcher.find());
        // The text after the last used match is always appended: "a,b,c" split on "," gives "a"
        // and "b,c" with limit 2 and three pieces with limit 0, and "a," gives "a" and "".
        outl.add(input.subSequence(index, input.length()).toString());
        return outl;
    }

    @Override
    public String toString() {
        String pattern = this.nativePattern.toString();
        return pattern;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
