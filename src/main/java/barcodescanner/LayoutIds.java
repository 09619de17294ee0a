package barcodescanner;

/**
 * Layout resource that onCreateView inflates as the fragment's view, not attached to container.
 */
public final class LayoutIds {
    public static final int scannerLayoutId = 2131558618;
}
