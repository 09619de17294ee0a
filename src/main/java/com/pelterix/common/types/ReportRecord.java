/*
 * BaseResponse subclass that declares no members of its own.
 */
package com.pelterix.common.types;

public class ReportRecord extends BaseResponse {
}
