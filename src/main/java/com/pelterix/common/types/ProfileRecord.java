package com.pelterix.common.types;

/**
 * No fields of its own beyond those inherited from BaseResponse.
 */
public class ProfileRecord extends BaseResponse {
}
