/*
 * Puts components in an order where each follows the components it depends on directly, by a
 * depth-first walk from each component in list order. A map from each provided type to its
 * component lets a dependency find its provider, and the visiting set holds the current path so
 * that a cycle is caught. A dependency through a provider, or on a type no component provides,
 * adds no ordering edge.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orders components so that each comes after the components it depends on directly.
 */
final class m {
    static List<a_2<?>> a(List<a_2<?>> components) {
        Map<Class<?>, a_2<?>> providers = new HashMap<>();
        for (a_2<?> component : components) {
            for (Class<?> type : component.a()) {
                // When two components provide the same type, the one later in the list wins,
                // because put overwrites the earlier entry.
                providers.put(type, component);
            }
        }
        List<a_2<?>> sorted = new ArrayList<>();
        Set<a_2<?>> visiting = new HashSet<>();
        for (a_2<?> component : components) {
            visit(component, providers, visiting, sorted);
        }
        return sorted;
    }

    private static void visit(a_2<?> component, Map<Class<?>, a_2<?>> providers, Set<a_2<?>> visiting, List<a_2<?>> sorted) {
        // A component already placed is skipped, so each appears once in the result.
        if (sorted.contains(component)) {
            return;
        }
        // add returns false only when the component is already on the current path. For example,
        // if String needs Integer directly and Integer needs String directly, the walk comes back
        // to String and throws.
        if (!visiting.add(component)) {
            throw new IllegalStateException("Dependency cycle detected at " + component);
        }
        // A dependency through a provider is resolved lazily, so it does not order or cycle.
        for (f dependency : component.b()) {
            a_2<?> provider = providers.get(dependency.a());
            if (dependency.c() && provider != null) {
                visit(provider, providers, visiting, sorted);
            }
        }
        visiting.remove(component);
        sorted.add(component);
    }
}
