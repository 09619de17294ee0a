/*
 * Keeps five animation resource ids as int constants, each read statically, so callers name them
 * through one class; the private constructor stops instances.
 */
package app.config;

import com.pelterix.hyprapro.R;

/**
 * View and activity animations.
 */
public final class ThemeAttrs {
    public static final int enterTransition = R.anim.push_left_in;
    public static final int exitTransition = R.anim.push_left_out;
    public static final int iconAnimation = R.anim.icon_pulse;
    public static final int shake = R.anim.shake;
    public static final int statusAnimation = R.anim.status_pop;

    private ThemeAttrs() {
    }
}
