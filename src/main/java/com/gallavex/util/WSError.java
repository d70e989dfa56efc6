/*
 * A checked exception type for failures in Caller.doGet. The two-argument constructor keeps the
 * underlying IOException as the cause.
 */
package com.gallavex.util;

/**
 * A failed web service request: no connection, a broken answer or a status other than 200.
 */
public class WSError extends Exception {

    private static final long serialVersionUID = 1L;

    public WSError(String message) {
        super(message);
    }

    public WSError(String message, Throwable cause) {
        super(message, cause);
    }
}
