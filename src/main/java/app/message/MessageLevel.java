/*
 * A fixed set of five message levels, including Hide.
 */
package app.message;

public enum MessageLevel {
    Success,
    Warning,
    Error,
    Info,
    Hide
}
