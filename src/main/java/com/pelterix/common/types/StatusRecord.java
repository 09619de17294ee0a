/*
 * Local status event. setup stamps it with the current time in compact form, type "R", zero flags
 * and the given code, reference and detail.
 */
package com.pelterix.common.types;

import app.core.DateUtils;

import java.util.Date;

public class StatusRecord {

    public String timestamp;
    public String type;
    public String code;
    public String reference;
    public String detail;
    public short flags;

    public void setup(String code, String ref, String detail) {
        timestamp = DateUtils.formatCompactSecond(new Date());
        type = "R";
        this.code = code;
        reference = ref;
        this.detail = detail;
        flags = 0;
    }
}
