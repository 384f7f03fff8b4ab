/*
 * Container interface with two lookups keyed by a Class: one returns a T, the other a
 * c.b.c.i.a_2<T>.
 */
package com.google.firebase.components;

public interface c_2 {
    <T> T a(Class<T> cls);

    <T> c.b.c.i.a_2<T> b(Class<T> cls);
}
