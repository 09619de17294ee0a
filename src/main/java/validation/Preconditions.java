package validation;

import android.text.TextUtils;

/**
 * Argument checks.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Returns the text when it holds something, else throws IllegalArgumentException with the given
     * message.
     */
    public static String requireNotEmpty(String text, String message) {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException(message);
        }
        return text;
    }
}
