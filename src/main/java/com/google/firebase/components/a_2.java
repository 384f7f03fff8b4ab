package com.google.firebase.components;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A component: the types it provides, what it depends on, the factory that makes it, when it is
 * made and the event types it publishes.
 */
public final class a_2<T> {
    private final Set<Class<? super T>> providedInterfaces;
    private final Set<f> dependencies;
    private final d_2<T> factory;
    // 0: made on first use, 1: always eager, 2: eager in the default app.
    private final int instantiation;
    private final Set<Class<?>> publishedEvents;

    public a_2(Set<Class<? super T>> types, Set<f> dependencies, d_2<T> factory, int instantiation, Set<Class<?>> publishedEvents) {
        this.providedInterfaces = Collections.unmodifiableSet(new LinkedHashSet<>(types));
        this.dependencies = Collections.unmodifiableSet(new LinkedHashSet<>(dependencies));
        this.factory = factory;
        this.instantiation = instantiation;
        this.publishedEvents = Collections.unmodifiableSet(new LinkedHashSet<>(publishedEvents));
    }

    /**
     * A component for a value that already exists, provided under the given types.
     */
    @SafeVarargs
    public static <T> a_2<T> a(T instance, Class<T> type, Class<? super T>... moreTypes) {
        Set<Class<? super T>> types = new LinkedHashSet<>();
        types.add(type);
        types.addAll(Arrays.asList(moreTypes));
        return new a_2<>(types, Collections.<f>emptySet(), container -> instance, 0, Collections.<Class<?>>emptySet());
    }

    public Set<Class<? super T>> a() {
        return this.providedInterfaces;
    }

    public Set<f> b() {
        return this.dependencies;
    }

    public d_2<T> c() {
        return this.factory;
    }

    public Set<Class<?>> d() {
        return this.publishedEvents;
    }

    public boolean e() {
        return this.instantiation == 1;
    }

    public boolean f() {
        return this.instantiation == 2;
    }

    @Override
    public String toString() {
        return "Component<" + this.providedInterfaces + ">";
    }
}
