package com.pelterix.common.types;

import json.JsonKey;

/**
 * Username, token and attempt count under keys a to c.
 */
public class Credentials {

    @JsonKey("a")
    public String username;

    @JsonKey("b")
    public String token;

    @JsonKey("c")
    public int attempts;
}
