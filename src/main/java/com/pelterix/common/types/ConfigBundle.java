/*
 * Response bundle of agent records plus metadata, label, tag and settings, with helpers to test
 * the state code and drop entries by id.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfigBundle extends BaseResponse {

    @SerializedName("a")
    public ArrayList<AgentRecord> entries;

    @SerializedName("b")
    public ReceiptInfo meta;

    @SerializedName("c")
    public String label;

    @SerializedName("d")
    public String tag;

    @SerializedName("e")
    public int state;//1:active

    @SerializedName("f")
    public ServiceFlags settings;

    /**
     * Only state 1 counts as active, so any other code returns false, including the 0 left when
     * the key is missing.
     */
    public boolean isActive() {
        return state == 1;
    }

    /**
     * Matches each entry's id against key, ignoring case, and removes every match.
     */
    public void removeByName(String key) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id.equalsIgnoreCase(key)) {
                entries.remove(i);
                // Steps back after a removal so the element that shifted into slot i is checked
                // too. With matches at 2 and 3, both go.
                i--;
            }
        }
    }
}
