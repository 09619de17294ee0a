/*
 * Keeps two drawable ids as int constants; its private constructor means it is never instantiated.
 */
package app.config;

import com.pelterix.hyprapro.R;

/**
 * Images of the status dialog.
 */
public final class TemplateCatalog {
    public static final int speedImage = R.drawable.ic_speed;
    public static final int unavailableImage = R.drawable.ic_unavailable;

    private TemplateCatalog() {
    }
}
