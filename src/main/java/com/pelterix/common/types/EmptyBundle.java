/*
 * Response type with no fields of its own beyond BaseResponse.
 */
package com.pelterix.common.types;

public class EmptyBundle extends BaseResponse {

}
