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
    private final Set<Class<? super T>> a;
    private final Set<f> b;
    private final d_2<T> c;
    // 0: made on first use, 1: always eager, 2: eager in the default app.
    private final int d;
    private final Set<Class<?>> e;

    public a_2(Set<Class<? super T>> types, Set<f> dependencies, d_2<T> factory, int instantiation, Set<Class<?>> publishedEvents) {
        this.a = Collections.unmodifiableSet(new LinkedHashSet<>(types));
        this.b = Collections.unmodifiableSet(new LinkedHashSet<>(dependencies));
        this.c = factory;
        this.d = instantiation;
        this.e = Collections.unmodifiableSet(new LinkedHashSet<>(publishedEvents));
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
        return this.a;
    }

    public Set<f> b() {
        return this.b;
    }

    public d_2<T> c() {
        return this.c;
    }

    public Set<Class<?>> d() {
        return this.e;
    }

    public boolean e() {
        return this.d == 1;
    }

    public boolean f() {
        return this.d == 2;
    }

    @Override
    public String toString() {
        return "Component<" + this.a + ">";
    }
}
