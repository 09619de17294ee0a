/*
 * Response type that adds nothing to the fields of BaseResponse.
 */
package com.pelterix.common.types;

public class OrderRecord extends BaseResponse
{
	// Empty
}
