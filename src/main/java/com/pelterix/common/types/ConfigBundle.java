package com.pelterix.common.types;

import java.util.ArrayList;

public class ConfigBundle extends BaseResponse {

    @j7.c_2("a")
    public ArrayList<AgentRecord> entries;

    @j7.c_2("b")
    public ReceiptInfo meta;

    @j7.c_2("c")
    public String label;

    @j7.c_2("d")
    public String tag;

    @j7.c_2("e")
    public int state;//1:active

    @j7.c_2("f")
    public ServiceFlags settings;

    /**
     * Only state 1 counts as active.
     */
    public boolean isActive() {
        return state == 1;
    }

    /**
     * Matches entry ids ignoring case; a null entries list throws NullPointerException.
     */
    public void removeByName(String key) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id.equalsIgnoreCase(key)) {
                entries.remove(i);
            }
        }
    }
}
