package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class r implements c_2 {
    private final c_2 d;
    private final Set<Class<?>> a;
    private final Set<Class<?>> b;
    private final Set<Class<?>> c;

    static final class a_2 implements c.b.c.h.c_2 {
        private final Set<Class<?>> a;
        private final c.b.c.h.c_2 b;

        public a_2(Set<Class<?>> publishedEvents, c.b.c.h.c_2 publisher) {
            this.a = publishedEvents;
            this.b = publisher;
        }

        @Override
        public void a(c.b.c.h.a_2<?> event) {
            if (!this.a.contains(event.a())) {
                throw new IllegalArgumentException(String.format("Attempting to publish an undeclared event %s.", new Object[]{event}));
            }
            this.b.a(event);
        }
    }

    r(com.google.firebase.components.a_2<?> component, c_2 container) {
        Set directTypes = new HashSet();
        Set providerTypes = new HashSet();
        for (f dependency : component.b()) {
            boolean direct = dependency.c();
            Class type = dependency.a();
            if (direct) {
                directTypes.add(type);
            } else {
                providerTypes.add(type);
            }
        }
        if (!component.d().isEmpty()) {
            directTypes.add(c.b.c.h.c_2.class);
        }
        this.a = Collections.unmodifiableSet(directTypes);
        this.b = Collections.unmodifiableSet(providerTypes);
        this.c = component.d();
        this.d = container;
    }

    @Override
    public final <T> T a(Class<T> cls) {
        if (!this.a.contains(cls)) {
            throw new IllegalArgumentException(String.format("Requesting %s is not allowed.", new Object[]{cls}));
        }
        T t = this.d.a(cls);
        return !cls.equals(c.b.c.h.c_2.class) ? t : (T) new a_2(this.c, (c.b.c.h.c_2) t);
    }

    @Override
    public final <T> c.b.c.i.a_2<T> b(Class<T> cls) {
        if (this.b.contains(cls)) {
            return this.d.b(cls);
        }
        throw new IllegalArgumentException(String.format("Requesting Provider<%s> is not allowed.", new Object[]{cls}));
    }
}
