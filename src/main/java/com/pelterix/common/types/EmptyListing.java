/*
 * An empty BaseResponse subtype that adds no fields or methods.
 */
package com.pelterix.common.types;

public class EmptyListing extends BaseResponse {
    //nothing
}
