/*
 * Response that carries a reference, a list of address items and a list of contact records.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommandBatch extends BaseResponse {

    @SerializedName("a")
    public String reference;
    @SerializedName("c")
    public ArrayList<AddressDetails> items;
    @SerializedName("b")
    public ArrayList<ContactRecord> records = null;
    /**
     * Transient, so Gson neither reads nor writes it, and it is never part of the JSON.
     */
    transient public AgentRecord MobileCommand;

}
