package com.pelterix.common.types;

/**
 * Subclass of BaseResponse that adds no fields or methods.
 */
public class DefaultRecord extends BaseResponse {
}
