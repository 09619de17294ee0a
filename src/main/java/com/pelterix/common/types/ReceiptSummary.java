/*
 * Response type that declares nothing beyond what it inherits.
 */
package com.pelterix.common.types;

public class ReceiptSummary extends BaseResponse
{
	// Empty
}
