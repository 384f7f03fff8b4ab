package com.google.firebase.auth.r.a;

/**
 * A request built from the string that v holds.
 */
public final class u {
    private final String a;

    u(String str) {
        this.a = str;
    }

    public final String a() {
        return this.a;
    }
}
