/*
 * Base for Gson-mapped replies: status under "ss", message under "msg"; hasMessage rejects null
 * and empty messages.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("ss")
    public int status;

    @SerializedName("msg")
    public String message;

    public boolean hasMessage()
    {
        return this.message != null && !this.message.isEmpty();
    }
}
