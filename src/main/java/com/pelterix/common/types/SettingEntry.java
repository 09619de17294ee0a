package com.pelterix.common.types;

import json.JsonKey;

/**
 * Setting whose value is kept as raw text and whose flags are a short.
 */
public class SettingEntry {

    @JsonKey("a")
    public int id;

    @JsonKey("b")
    public short flags;

    @JsonKey("c")
    public String value;

}
