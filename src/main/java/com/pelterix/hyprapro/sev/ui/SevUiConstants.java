/*
 * Declares a final class with no members.
 */
package com.pelterix.hyprapro.sev.ui;

public final class SevUiConstants {
}
