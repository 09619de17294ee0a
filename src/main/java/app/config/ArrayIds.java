/*
 * Names the string-array resource ids that the choice dialogs load, as constants in a class that
 * cannot be instantiated.
 */
package app.config;

import com.pelterix.hyprapro.R;

/**
 * String arrays of the choice dialogs.
 */
public final class ArrayIds {
    public static final int annPspChoices = R.array.ann_psp_choices;
    public static final int categoryCodes = R.array.vad_category_codes;
    public static final int categoryNames = R.array.vad_category_names;
    public static final int codedChoices = R.array.coded_choices;
    /**
     * Here and in indexedOkChoices, positionChoices and secondChoices, the field name differs from
     * the resource. They hold scan_choices, sev_mode_choices, receipt_format_choices and
     * copy_choices respectively.
     */
    public static final int firstChoices = R.array.scan_choices;
    public static final int indexedOkChoices = R.array.sev_mode_choices;
    public static final int positionChoices = R.array.receipt_format_choices;
    public static final int referOrAddChoices = R.array.refer_or_add_choices;
    public static final int referOrEstimateChoices = R.array.refer_or_estimate_choices;
    public static final int referOrSoumChoices = R.array.refer_or_soum_choices;
    public static final int secondChoices = R.array.copy_choices;

    private ArrayIds() {
    }
}
