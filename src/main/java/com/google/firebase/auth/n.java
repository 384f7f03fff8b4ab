package com.google.firebase.auth;

/**
 * A value handed to the auth callbacks.
 */
public class n {
}
