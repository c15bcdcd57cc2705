// Plain stand-in for the Melvezo polls SDK (poll service, not rebuilt) for this project.
package com.melvezo;

public class PJResponseStatus {
    /** The code the stand-in always answers with: there is no poll. */
    public static final int NO_POLL = 204;

    private final int statusCode;
    private final String message;

    public PJResponseStatus(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int statusCode() {
        return statusCode;
    }

    public String message() {
        return message;
    }

    @Override
    public String toString() {
        return "PJResponseStatus[" + statusCode + ", " + message + "]";
    }
}
