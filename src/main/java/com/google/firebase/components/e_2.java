package com.google.firebase.components;

import java.util.List;

/**
 * Hands its components to the container.
 */
public interface e_2 {
    List<a_2<?>> getComponents();
}
