/*
 * Plain key and value string pair with no Gson key annotations, filled by its constructor.
 */
package com.pelterix.common.types;

public class NamePair {

    public String key;
    public String value;

    public NamePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
