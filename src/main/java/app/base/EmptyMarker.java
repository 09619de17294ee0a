/*
 * Empty final class with no members, state or behaviour.
 */
package app.base;

public final class EmptyMarker {}
