/*
 * Names the style resource ids of dialog themes, window animations and widgets, as constants in a
 * class that cannot be instantiated.
 */
package app.config;

import com.pelterix.hyprapro.R;

/**
 * Dialog themes, window animations and widget styles, under the names their users give them.
 */
public final class StyleRes {
    /**
     * DialogStyle and dialogStyle differ only in the case of the first letter, yet hold different
     * styles: DialogStyle and SalesChoiceDialogTheme.
     */
    public static final int DialogStyle = R.style.DialogStyle;
    public static final int alertButton = R.style.AlertButton;
    public static final int choiceDialogTheme = R.style.ChoiceDialogTheme;
    public static final int defaultAlertTheme = R.style.AppDialog_Alert;
    public static final int defaultDialogTheme = R.style.DialogTheme;
    public static final int defaultFragmentTheme = R.style.FragmentDialogTheme;
    public static final int dialogAnimationStyle = R.style.DialogAnimationGrow;
    public static final int dialogStyle = R.style.SalesChoiceDialogTheme;
    public static final int inputDialogTheme = R.style.InputDialogTheme;
    public static final int invoiceDetailTheme = R.style.InvoiceDetailTheme;

    private StyleRes() {
    }
}
