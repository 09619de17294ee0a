/*
 * Response type that adds no fields of its own to BaseResponse.
 */
package com.pelterix.common.sev.types;

import com.pelterix.common.types.BaseResponse;

public class CompanyInfo extends BaseResponse {

}
