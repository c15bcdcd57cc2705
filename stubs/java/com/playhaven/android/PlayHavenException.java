// Plain stand-in for the PlayHaven/Upsight SDK (ad service, not rebuilt) for this project.
package com.playhaven.android;

public class PlayHavenException extends Exception {
    public PlayHavenException(String message) {
        super(message);
    }

    public PlayHavenException(String message, Throwable cause) {
        super(message, cause);
    }
}
