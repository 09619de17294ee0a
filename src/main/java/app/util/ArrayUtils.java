package app.util;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * True when one of the items equals value, ignoring case.
     */
    public static boolean containsIgnoreCase(String[] items, String value) {
        if (items == null) {
            return false;
        }
        for (String item : items) {
            if (item != null && item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
