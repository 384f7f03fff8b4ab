package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class r implements c_2 {
    private final c_2 delegateContainer;
    private final Set<Class<?>> allowedDirectInterfaces;
    private final Set<Class<?>> allowedProviderInterfaces;
    private final Set<Class<?>> allowedPublishedEvents;

    static final class a_2 implements c.b.c.h.c_2 {
        private final Set<Class<?>> allowedPublishedEvents;
        private final c.b.c.h.c_2 delegate;

        public a_2(Set<Class<?>> publishedEvents, c.b.c.h.c_2 publisher) {
            this.allowedPublishedEvents = publishedEvents;
            this.delegate = publisher;
        }

        @Override
        public void a(c.b.c.h.a_2<?> event) {
            if (!this.allowedPublishedEvents.contains(event.a())) {
                throw new IllegalArgumentException(String.format("Attempting to publish an undeclared event %s.", event));
            }
            this.delegate.a(event);
        }
    }

    r(com.google.firebase.components.a_2<?> component, c_2 container) {
        Set<Class<?>> directTypes = new HashSet<>();
        Set<Class<?>> providerTypes = new HashSet<>();
        for (f dependency : component.b()) {
            boolean direct = dependency.c();
            Class<?> type = dependency.a();
            if (direct) {
                directTypes.add(type);
            } else {
                providerTypes.add(type);
            }
        }
        if (!component.d().isEmpty()) {
            directTypes.add(c.b.c.h.c_2.class);
        }
        this.allowedDirectInterfaces = Collections.unmodifiableSet(directTypes);
        this.allowedProviderInterfaces = Collections.unmodifiableSet(providerTypes);
        this.allowedPublishedEvents = component.d();
        this.delegateContainer = container;
    }

    @Override
    public final <T> T a(Class<T> cls) {
        if (!this.allowedDirectInterfaces.contains(cls)) {
            throw new IllegalArgumentException(String.format("Requesting %s is not allowed.", cls));
        }
        T t = this.delegateContainer.a(cls);
        return !cls.equals(c.b.c.h.c_2.class) ? t : (T) new a_2(this.allowedPublishedEvents, (c.b.c.h.c_2) t);
    }

    @Override
    public final <T> c.b.c.i.a_2<T> b(Class<T> cls) {
        if (this.allowedProviderInterfaces.contains(cls)) {
            return this.delegateContainer.b(cls);
        }
        throw new IllegalArgumentException(String.format("Requesting Provider<%s> is not allowed.", cls));
    }
}
