/*
 * Names the view ids that the dialogs pass to findViewById, as constants in a class the private
 * constructor keeps from being instantiated. Several fields carry a name that differs from the
 * resource they hold, and the comments below point those out. When a field is renamed or its
 * resource id is changed, every dialog that looks up that view by this constant follows along.
 */
package app.config;

import com.pelterix.hyprapro.R;

/**
 * View ids of the dialog layouts (see LayoutIds), under the names the dialogs look them up by.
 */
public final class IdRes {
    public static final int actionButton = R.id.action_button;
    public static final int actionLayout = R.id.action_layout;
    public static final int archiveButtonId = R.id.archive_button;
    public static final int cancelButton = R.id.cancel_button;
    public static final int categoryField = R.id.category_field;
    public static final int categoryLayout = R.id.category_layout;
    public static final int closeButton = R.id.close_button;
    /**
     * codeInput, emailInput, endDateInput, reasonInput, startDateInput and textInput each sit
     * beside a matching field ending in Layout. That field names a separate id, so a lookup must
     * use the right one of the pair.
     */
    public static final int codeInput = R.id.code_input;
    public static final int codeInputLayout = R.id.code_input_layout;
    public static final int confirmButton = R.id.confirm_button;
    public static final int confirmLayout = R.id.confirm_layout;
    public static final int confirmMessageText = R.id.confirm_message_text;
    public static final int confirmSwitch = R.id.confirm_switch;
    public static final int connectionId = R.id.connection;
    public static final int contentContainerId = R.id.content_container;
    /**
     * deleteButton holds btn_change_pin, whose resource name differs from the field name.
     */
    public static final int deleteButton = R.id.btn_change_pin;
    public static final int detailsButtonId = R.id.details_button;
    public static final int documentTypeInputId = R.id.document_type_input;
    public static final int emailInput = R.id.email_input;
    public static final int emailInputLayout = R.id.email_input_layout;
    /**
     * The end-date fields (input, input layout, layout and text) are four distinct ids, mirrored
     * by the start-date fields further down.
     */
    public static final int endDateInput = R.id.end_date_input;
    public static final int endDateInputLayout = R.id.end_date_input_layout;
    public static final int endDateLayout = R.id.end_date_layout;
    public static final int endDateText = R.id.end_date_text;
    public static final int errorViewId = R.id.error_view;
    public static final int expiryDateText = R.id.expiry_date_text;
    public static final int extraContainerId = R.id.extra_container;
    public static final int footerText = R.id.footer_text;
    public static final int iconView = R.id.icon_view;
    public static final int identifierId = R.id.identifier;
    public static final int infoText = R.id.info_text;
    public static final int invoiceInfoId = R.id.invoice_info;
    public static final int itemButton = R.id.item_button;
    public static final int labelText = R.id.label_text;
    public static final int loadingViewId = R.id.loading_view;
    public static final int messageContainerId = R.id.message_container;
    /**
     * messageText and messageTextId both hold message_text, so either name finds the same view.
     */
    public static final int messageText = R.id.message_text;
    public static final int messageTextId = R.id.message_text;
    public static final int messageView = R.id.message_view;
    public static final int modelText = R.id.model_text;
    public static final int noButton = R.id.no_button;
    public static final int okButton = R.id.ok_button;
    public static final int optionButton = R.id.option_button;
    public static final int organizationField = R.id.organization_field;
    public static final int organizationLayout = R.id.organization_layout;
    public static final int primaryText = R.id.primary_text;
    /**
     * printButton holds btn_default_email, whose resource name differs from the field name.
     */
    public static final int printButton = R.id.btn_default_email;
    public static final int qrImageId = R.id.qr_image;
    public static final int reasonInput = R.id.reason_input;
    public static final int reasonInputLayout = R.id.reason_input_layout;
    public static final int recyclerView = R.id.recycler_view;
    public static final int refreshButtonId = R.id.refresh_button;
    public static final int remainingDaysText = R.id.remaining_days_text;
    public static final int rememberSwitch = R.id.remember_switch;
    public static final int replaceButton = R.id.replace_button;
    public static final int resultViewId = R.id.result_view;
    public static final int retryButton = R.id.retry_button;
    public static final int revokeButton = R.id.revoke_button;
    public static final int secondaryText = R.id.secondary_text;
    public static final int selectButton = R.id.select_button;
    public static final int sendButtonId = R.id.send_button;
    public static final int serialNumberText = R.id.serial_number_text;
    public static final int sevDetailsLayout = R.id.sev_details_layout;
    public static final int sevIdText = R.id.sev_id_text;
    public static final int sevNameText = R.id.sev_name_text;
    /**
     * shareButton holds btn_mode, whose resource name differs from the field name.
     */
    public static final int shareButton = R.id.btn_mode;
    /**
     * These start-date ids mirror the four end-date ids above.
     */
    public static final int startDateInput = R.id.start_date_input;
    public static final int startDateInputLayout = R.id.start_date_input_layout;
    public static final int startDateLayout = R.id.start_date_layout;
    public static final int startDateText = R.id.start_date_text;
    public static final int statusImage = R.id.status_image;
    public static final int submitButton = R.id.submit_button;
    public static final int summaryId = R.id.summary;
    public static final int switchLayout = R.id.switch_layout;
    public static final int taxId = R.id.tax;
    public static final int textInput = R.id.text_input;
    public static final int textInputLayout = R.id.text_input_layout;
    public static final int titleText = R.id.title_text;
    public static final int transactionCountId = R.id.transaction_count;
    public static final int userNameText = R.id.user_name_text;
    public static final int validFromText = R.id.valid_from_text;
    public static final int versionText = R.id.version_text;
    public static final int webView = R.id.web_view;
    public static final int yearInputId = R.id.year_input;
    public static final int yesButton = R.id.yes_button;

    private IdRes() {
    }
}
