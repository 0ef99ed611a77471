package com.tellaza.core;

/**
 * Unchecked exception of the application, thrown with a message wherever an operation fails,
 * including inside lambdas and futures.
 */
public class ASException extends RuntimeException implements ASThrowable {

    public ASException(final String message) {
        super(message);
    }
}
