/*
 * A StatusMessage that also carries a flagged boolean.
 */
package com.pelterix.common.types;

public class FlaggedResult extends StatusMessage {

    public boolean flagged;

    public FlaggedResult(int code, String message, boolean flagged) {
        super(code, message);
        // Code 0 overrides the argument, so FlaggedResult(0, m, false) ends with flagged true.
        if (code == 0) {
            flagged = true;
        }
        this.flagged = flagged;
    }
}
