/*
 * Names the layout resource ids that dialogs and list rows inflate, as constants in a class that
 * cannot be instantiated. Some fields keep the resource name as it is, while others use a
 * different name, so a search by resource name may not find the field.
 */
package app.config;

import com.pelterix.hyprapro.R;

/**
 * Layouts of the dialogs and list rows, under the names their users inflate them by.
 */
public final class LayoutIds {
    public static final int bottom_sheet_actions = R.layout.bottom_sheet_actions;
    /**
     * confirmDialog holds dialog_confirm_web, whose name differs from the field name.
     */
    public static final int confirmDialog = R.layout.dialog_confirm_web;
    public static final int dialog_certificate = R.layout.dialog_certificate;
    public static final int dialog_request_form = R.layout.dialog_request_form;
    public static final int dialog_sev_info = R.layout.dialog_sev_info;
    public static final int dialog_switch_confirm = R.layout.dialog_switch_confirm;
    public static final int dialogEmail = R.layout.dialog_email;
    public static final int dialogInput = R.layout.dialog_input;
    public static final int dialogSelection = R.layout.dialog_selection;
    public static final int fragmentMessage = R.layout.fragment_message;
    public static final int iconAndMessage = R.layout.view_icon_and_message;
    /**
     * invoiceDetail holds dialog_user_report, whose resource name differs from the field name.
     */
    public static final int invoiceDetail = R.layout.dialog_user_report;
    public static final int invoiceDetailChildRow = R.layout.item_invoice_detail_child;
    public static final int invoiceDetailRow = R.layout.item_invoice_detail;
    public static final int invoiceSummaryRow = R.layout.item_invoice_summary;
    /**
     * itemLayout and itemLayoutAlt hold item_service and item_service_alt.
     */
    public static final int itemLayout = R.layout.item_service;
    public static final int itemLayoutAlt = R.layout.item_service_alt;
    /**
     * itemOption and itemOptionSelected are separate layouts, item_option and
     * item_option_selected.
     */
    public static final int itemOption = R.layout.item_option;
    public static final int itemOptionSelected = R.layout.item_option_selected;
    public static final int reportDialog = R.layout.dialog_report;
    public static final int serviceListLayout = R.layout.dialog_service_list;
    public static final int statusDialog = R.layout.dialog_status;
    public static final int zoneItem = R.layout.item_zone;
    public static final int zonePicker = R.layout.view_zone_picker;

    private LayoutIds() {
    }
}
