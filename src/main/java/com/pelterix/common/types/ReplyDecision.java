/*
 * Three constants, Accept, Reject and Timeout, with no fields or methods.
 */
package com.pelterix.common.types;

public enum ReplyDecision {
    Accept,
    Reject,
    Timeout;
}
