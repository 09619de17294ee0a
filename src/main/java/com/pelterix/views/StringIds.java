/*
 * Gives the string resources of the zone picker and invoice summary views named constants; each
 * field is just the R.string id, which the caller resolves with getString or setText.
 */
package com.pelterix.views;

import com.pelterix.hyprapro.R;

/**
 * The texts of the zone picker and of the invoice lists.
 */
public final class StringIds {
    public static final int invalidZone = R.string.msg_invalid_zone;
    public static final int payingAgentDefault = R.string.paying_agent_default;
    public static final int summarySubtotal = R.string.summary_subtotal;
    public static final int summaryTax = R.string.summary_tax;
    public static final int summaryDiscount = R.string.summary_discount;
    public static final int summaryExchangeRate = R.string.summary_exchange_rate;
    /**
     * A resource of its own, not built in code from summaryDiscount and summaryExchangeRate.
     */
    public static final int summaryDiscountWithExchangeRate = R.string.summary_discount_with_exchange_rate;
    public static final int summaryAmountDue = R.string.summary_amount_due;
    public static final int summaryPaidAmount = R.string.summary_paid_amount;
    public static final int summaryShipping = R.string.summary_shipping;

    private StringIds() {
    }
}
