/*
 * Re-exports the R.string values of the registration screens under the names their readers use.
 * Several strings are reachable under more than one name, so changing the text of one resource
 * changes every alias that points at it.
 */
package res;

import com.pelterix.hyprapro.R;

/**
 * The strings of the registration screens.
 */
public final class StringIds {
    public static final int title = R.string.registration_title;
    /**
     * The loading message is the msg_one_moment string.
     */
    public static final int loading = R.string.msg_one_moment;
    public static final int cancel = R.string.cancel;
    public static final int restart = R.string.registration_restart;
    public static final int retry = R.string.try_again;
    public static final int generic_error = R.string.generic_error;
    /**
     * generic_error, genericError and DEFAULT_ERROR all read the same string, as page_load_error
     * and pageLoadError do.
     */
    public static final int genericError = R.string.generic_error;
    public static final int page_load_error = R.string.page_load_error;
    public static final int pageLoadError = R.string.page_load_error;
    public static final int required_field = R.string.error_field_required;
    public static final int field_error = R.string.invalid_entry;
    /**
     * code_rejected and validationFailed both point at registration_code_rejected.
     */
    public static final int code_rejected = R.string.registration_code_rejected;
    public static final int registration_failed = R.string.registration_failed;
    public static final int registration_info = R.string.registration_info;
    public static final int registration_warning = R.string.registration_warning;
    public static final int locating_progress = R.string.registration_locating;
    public static final int location_error = R.string.registration_location_error;
    public static final int validating_progress = R.string.registration_validating;
    public static final int selectionRequired = R.string.registration_selection_required;
    public static final int chooserTitle = R.string.pick_image;
    public static final int fileNotFound = R.string.error_file_not_found;
    /**
     * The label shown while processing is the processing string.
     */
    public static final int progressLabel = R.string.processing;
    // the names registrationv2 reads them by
    public static final int cellRequired = R.string.error_field_required;
    public static final int documentCounter = R.string.registration_document_counter;
    public static final int gettingLocation = R.string.registration_locating;
    public static final int locationUnavailable = R.string.registration_location_error;
    public static final int registrationFailed = R.string.registration_failed;
    public static final int validating = R.string.registration_validating;
    /**
     * The rejected-code message, under the camelCase name.
     */
    public static final int validationFailed = R.string.registration_code_rejected;
    /**
     * validityPeriod shows the registration_info text, the same as registration_info above.
     */
    public static final int validityPeriod = R.string.registration_info;
    /**
     * The upper-case names map onto the same strings as generic_error, field_error,
     * selectionRequired, required_field and registration_warning.
     */
    public static final int DEFAULT_ERROR = R.string.generic_error;
    public static final int INVALID_VALUE = R.string.invalid_entry;
    public static final int NO_PROFESSION_SELECTED = R.string.registration_selection_required;
    public static final int REQUIRED_FIELD = R.string.error_field_required;
    public static final int WARNING_MESSAGE = R.string.registration_warning;
}
