package com.pelterix.views;

import com.pelterix.hyprapro.R;

/**
 * The layouts of the zone picker, the icon-and-message view and the invoice lists.
 */
public final class LayoutIds {
    public static final int zonePicker = R.layout.view_zone_picker;
    public static final int zoneItem = R.layout.item_zone;
    public static final int iconAndMessage = R.layout.view_icon_and_message;
    public static final int invoiceDetailRow = R.layout.item_invoice_detail;
    public static final int invoiceDetailChildRow = R.layout.item_invoice_detail_child;
    public static final int invoiceSummaryRow = R.layout.item_invoice_summary;

    private LayoutIds() {
    }
}
