package com.pelterix.common.types;

import json.JsonKey;

import java.util.ArrayList;

/**
 * Option list under key a, with inherited status and message.
 */
public class OptionListResponse extends BaseResponse {
    @JsonKey("a")
    public ArrayList<Attendee> options;
}
