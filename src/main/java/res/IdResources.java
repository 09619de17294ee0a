/*
 * Re-exports the R.id values used by the registration layouts, so code outside the app package can
 * look views up through this class. Each field only copies an id; the views themselves are
 * declared in the layouts. Renaming an id in a layout needs the matching line here changed.
 */
package res;

import com.pelterix.hyprapro.R;

/**
 * The view ids of the registration layouts.
 */
public final class IdResources {
    public static final int toolbar = R.id.toolbar;
    public static final int inputView = R.id.input_view;
    /**
     * web_view and webView hold the same id, so a lookup under either name finds the same view.
     */
    public static final int web_view = R.id.web_view;
    public static final int webView = R.id.web_view;
    public static final int close_button = R.id.close_button;
    public static final int home_button = R.id.home_button;
    public static final int country_code_input = R.id.country_code_input;
    public static final int country_code_layout = R.id.country_code_layout;
    public static final int phone_number_input = R.id.phone_number_input;
    public static final int phone_number_layout = R.id.phone_number_layout;
    public static final int region_input = R.id.region_input;
    public static final int address_input = R.id.address_input;
    public static final int address_layout = R.id.address_layout;
    public static final int code_input = R.id.code_input;
    public static final int code_layout = R.id.code_layout;
    public static final int info_text = R.id.info_text;
    /**
     * The option ids below belong to the rows and list of the option-picking screen.
     */
    public static final int optionTitle = R.id.option_title;
    public static final int optionSubtitle = R.id.option_subtitle;
    public static final int optionCheckIcon = R.id.option_check_icon;
    public static final int optionList = R.id.option_list;
    public static final int stepTitle = R.id.step_title;
    public static final int stepSubtitle = R.id.step_subtitle;
    public static final int captureButton = R.id.capture_button;
    public static final int galleryButton = R.id.gallery_button;
    public static final int skipButton = R.id.skip_button;
    public static final int navHostContainer = R.id.nav_host_container;
}
