package res;

import com.pelterix.hyprapro.R;

/**
 * The animation and theme of the registration dialogs.
 */
public final class DialogStyles {
    public static final int primary = R.style.DialogAnimationGrow;
    public static final int secondary = R.style.AppDialog_Alert;
    public static final int dialogTheme = R.style.DialogAnimationGrow;
    public static final int buttonTheme = R.style.AppDialog_Alert;
}
