package app.errors;

import validation.Preconditions;

/**
 * An exception carrying an integer error code that describes the nature of this
 * exception.
 */
public class CodedException extends Exception {

    /**
     * An integer code identifying the error.
     */
    private final int errorCode;

    /**
     * Constructs a new {@code CodedException} with the given detail message and code.
     * @param message The detail message.
     * @param code    The error code.
     */
    public CodedException(String message, int code) {
        // The message passes through Preconditions.requireNotEmpty before reaching Exception, so
        // the non-empty rule applies at construction.
        super(Preconditions.requireNotEmpty(message, "Provided message must not be empty."));
        this.errorCode = code;
    }

    /**
     * Constructs a new {@code CodedException} with the given cause.
     *
     * @param message The detail message.
     * @param code    The error code.
     * @param cause   The detail cause.
     */
    public CodedException(String message, int code, Throwable cause) {
        super(Preconditions.requireNotEmpty(message, "Provided message must not be empty."), cause);
        this.errorCode = code;
    }

    /**
     * Returns this exception's error code.
     *
     * @return This exception's error code.
     */
    public int getErrorCode() {
        // The code is stored as given; no range is checked.
        return this.errorCode;
    }
}
