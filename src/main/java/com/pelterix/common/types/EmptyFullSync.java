/*
 * Response type that adds no fields of its own to BaseResponse.
 */
package com.pelterix.common.types;

public class EmptyFullSync extends BaseResponse {

}
