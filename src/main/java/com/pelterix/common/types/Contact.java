package com.pelterix.common.types;

import json.JsonKey;

/**
 * Name, phone and email under keys a to c.
 */
public class Contact {


    @JsonKey("a")
    public String name;

    @JsonKey("b")
    public String phone;

    @JsonKey("c")
    public String email;
}
