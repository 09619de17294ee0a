/*
 * Response carrying a single ReceiptInfo object under JSON key a.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

public class MetaPayload extends BaseResponse {

    @SerializedName("a")
    public ReceiptInfo meta;
}
