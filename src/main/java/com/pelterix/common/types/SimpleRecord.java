package com.pelterix.common.types;

/**
 * Subclass of BaseResponse with an empty body.
 */
public class SimpleRecord extends BaseResponse {
}
