/*
 * Response subclass with no fields of its own beyond BaseResponse.
 */
package com.pelterix.common.types;

public class ClientSettings extends BaseResponse
{
	// Empty
}
