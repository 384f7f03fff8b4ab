/*
 * Calls the container's b() for a class and returns its get() value, or null when b() gives none.
 */
package com.google.firebase.components;

public abstract class b_2 {
    public static Object a(c_2 container, Class cls) {
        c.b.c.i.a_2 provider = container.b(cls);
        return provider == null ? null : provider.get();
    }
}
