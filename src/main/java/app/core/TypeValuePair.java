/*
 * Keeps the toString() forms of a map's "TYPE" and "VALUE" entries; a missing key throws
 * NullPointerException.
 */
package app.core;

import java.util.HashMap;

public class TypeValuePair {
    private String type;
    private String value;

    public TypeValuePair(HashMap map){
        type = map.get("TYPE").toString();
        value = map.get("VALUE").toString();

    }

    public String getValue() {
        return value;
    }
}
