/*
 * A response with no fields beyond those it inherits from BaseResponse.
 */
package com.pelterix.common.types;

public class EmptyResponse extends BaseResponse {
    public EmptyResponse() {
        super();
    }
}
