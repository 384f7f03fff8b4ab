package com.google.firebase.components;

/**
 * A component's dependency on a type: required or optional, injected directly or through a
 * provider.
 */
public final class f {
    private final Class<?> a;
    private final boolean b;
    private final boolean c;

    public f(Class<?> type, boolean required, boolean direct) {
        this.a = type;
        this.b = required;
        this.c = direct;
    }

    public Class<?> a() {
        return this.a;
    }

    public boolean b() {
        return this.b;
    }

    public boolean c() {
        return this.c;
    }
}
