package com.google.firebase.components;

/**
 * Thrown when a required dependency of a component is not provided.
 */
public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
