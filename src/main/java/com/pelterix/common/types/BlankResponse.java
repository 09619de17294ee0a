package com.pelterix.common.types;

/**
 * Everything it carries comes from BaseResponse, as it declares no fields.
 */
public class BlankResponse extends BaseResponse {
    // nothing to report
}
