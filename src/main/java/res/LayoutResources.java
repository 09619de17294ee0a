/*
 * Re-exports the R.layout values of the registration screens, so code outside the app package can
 * inflate them by these names.
 */
package res;

import com.pelterix.hyprapro.R;

/**
 * The layouts of the registration screens.
 */
public final class LayoutResources {
    public static final int activity_registration_home = R.layout.activity_registration_home;
    public static final int activity_registration_step1 = R.layout.activity_registration_step1;
    public static final int activity_registration_step2 = R.layout.activity_registration_step2;
    /**
     * The step 3 and 4 layouts and the ones below take camelCase names; the values are plain
     * copies either way.
     */
    public static final int registrationStep3 = R.layout.activity_registration_step3;
    public static final int registrationStep4 = R.layout.activity_registration_step4;
    public static final int optionItem = R.layout.row_registration_option;
    public static final int activity_registration_completed = R.layout.activity_registration_completed;
    public static final int activityRegistration = R.layout.activity_registration;
}
