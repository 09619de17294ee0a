package res;

import com.pelterix.hyprapro.R;

/**
 * The colours of the registration lists.
 */
public final class ThemeResources {
    public static final int selectedItemColor = R.color.colorPrimary;
    public static final int evenRowBackground = R.color.even_bg;
    public static final int oddRowBackground = R.color.odd_bg;
}
