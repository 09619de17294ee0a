package com.pelterix.common.types;

/**
 * BaseResponse subclass with an empty body; it adds nothing.
 */
public class EmptyRecord extends BaseResponse {
}
