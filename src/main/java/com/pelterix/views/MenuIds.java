package com.pelterix.views;

import com.pelterix.hyprapro.R;

/**
 * The popup menu of the invoice detail rows.
 */
public final class MenuIds {
    public static final int invoiceDetail = R.menu.menu_invoice_detail;

    private MenuIds() {
    }
}
