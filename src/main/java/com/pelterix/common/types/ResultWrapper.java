/*
 * Reply wrapper with an ActionResult plus status and message under the same keys as BaseResponse.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class ResultWrapper {

    @SerializedName("rs")
    public ActionResult result;

    @SerializedName("ss")
    public int status;

    @SerializedName("msg")
    public String message;

    /**
     * Looks only at the result's arguments array, not at message.
     */
    public boolean hasMessages()
    {
        return 	result != null && result.arguments != null && result.arguments.length > 0;
    }

}
