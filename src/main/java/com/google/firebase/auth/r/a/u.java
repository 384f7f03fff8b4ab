package com.google.firebase.auth.r.a;

/**
 * A request built from the string that v holds.
 */
public final class u {
    private final String value;

    u(String str) {
        this.value = str;
    }

    public final String a() {
        return this.value;
    }
}
