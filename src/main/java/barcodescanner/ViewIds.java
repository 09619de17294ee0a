package barcodescanner;

/**
 * Must match the view ids in the scanner layout, or onViewCreated's lookups return null.
 */
public final class ViewIds {
    public static final int flashButtonId = 2131362247;
    public static final int scanButtonId = 2131362248;

    public static final int previewViewId = 2131362698;
}
