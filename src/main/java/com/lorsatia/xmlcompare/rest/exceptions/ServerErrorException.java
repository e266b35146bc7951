package com.lorsatia.xmlcompare.rest.exceptions;

import java.util.UUID;

public class ServerErrorException extends RuntimeException {

    private String errorId;
    public static boolean debugFlag = false;

    /**
     * Creates a server exception with a new random error id.
     *
     * @param message The exception message.
     */
    public ServerErrorException(String message) {
        super(message);
        errorId = UUID.randomUUID().toString();
    }

    /**
     * Wraps a cause exception in a server exception with a new random error id.
     *
     * @param message The exception message.
     * @param cause The original exception to be wrapped.
     */
    public ServerErrorException(String message, Throwable cause) {
        super(message, cause);
        errorId = UUID.randomUUID().toString();
    }

    /**
     * Wraps a cause exception in a server exception with the given error id.
     *
     * @param message The exception message.
     * @param cause The original exception to be wrapped.
     * @param errorId The error id to associate with this exception.
     */
    public ServerErrorException(String message, Throwable cause, String errorId) {
        super(message, cause);
        this.errorId = errorId;
    }

    /**
     * Returns the error id associated with this exception.
     *
     * @return the error id.
     */
    public String getErrorId() {
        return errorId;
    }

}
