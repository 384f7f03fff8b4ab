package com.google.firebase.components;

/**
 * Makes a component's instance from the container it may look its dependencies up in.
 */
public interface d_2<T> {
    T a(c_2 container);
}
