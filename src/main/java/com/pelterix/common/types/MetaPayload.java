package com.pelterix.common.types;

/**
 * Only adds meta to BaseResponse; meta stays null until set.
 */
public class MetaPayload extends BaseResponse {

    @j7.c_2("a")
    public ReceiptInfo meta;
}
