/*
 * Result type that adds nothing to ResultWrapper.
 */
package com.pelterix.common.sev.types;

import com.pelterix.common.types.ResultWrapper;

public class PingResponse extends ResultWrapper {

}
