package com.pelterix.common.types;

import json.JsonKey;

/**
 * Port code, name, city and country under keys a to d.
 */
public class PortInfo {

    @JsonKey("a")
    public String code;

    @JsonKey("b")
    public String name;

    @JsonKey("c")
    public String city;

    @JsonKey("d")
    public String country;
}
