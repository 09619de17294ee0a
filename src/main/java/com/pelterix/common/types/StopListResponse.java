package com.pelterix.common.types;

import json.JsonKey;

import java.util.ArrayList;

/**
 * Stop list under key a, with inherited status and message.
 */
public class StopListResponse extends BaseResponse {

    @JsonKey("a")
    public ArrayList<AddressRecord> stops;

}
