/*
 * Holds a label next to a SalesReceipt, with no JSON key annotations.
 */
package com.pelterix.common.sev.types;

import app.billing.sales.SalesReceipt;

public class Holder
{
	public String label;
	public SalesReceipt payload;
}
