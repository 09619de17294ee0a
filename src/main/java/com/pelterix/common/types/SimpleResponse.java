/*
 * Reply with only the inherited status and message, adding nothing of its own.
 */
package com.pelterix.common.types;

public class SimpleResponse extends BaseResponse {
}
