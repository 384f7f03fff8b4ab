package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Container that maps each published type to one shared lazy provider and checks dependencies as
 * soon as it is built.
 */
public final class l implements c_2 {
    private final Map<Class<?>, p<?>> b = new HashMap();
    private final n c;
    private final List<a_2<?>> a;

    public l(Executor executor, Iterable<e_2> iterable, a_2<?>... additionalComponents) {
        this.c = new n(executor);
        List arrayList = new ArrayList();
        // The n instance is registered as a component itself, under its own class and both
        // interfaces it implements, so other components can depend on it.
        arrayList.add(a_2.a(this.c, n.class, c.b.c.h.d_2.class, c.b.c.h.c_2.class));
        for (e_2 registrar : iterable) {
            arrayList.addAll(registrar.getComponents());
        }
        Collections.addAll(arrayList, additionalComponents);
        this.a = Collections.unmodifiableList(m.a(arrayList));
        for (a_2<?> component : this.a) {
            a(component);
        }
        // This runs only after every component is mapped, so a dependency on a component listed
        // later still resolves.
        a();
    }

    private void a() {
        for (a_2<?> component : this.a) {
            for (f dependency : component.b()) {
                // A missing type fails construction only for dependencies where b() is true; the
                // rest may stay unregistered.
                if (dependency.b() && !this.b.containsKey(dependency.a())) {
                    throw new i(String.format("Unsatisfied dependency for component %s: %s", new Object[]{component, dependency.a()}));
                }
            }
        }
    }

    private <T> void a(a_2<T> component) {
        // All types of one component share this single provider, so each of them resolves to the
        // same instance.
        p lazyProvider = new p(component.c(), new r(component, this));
        for (Class type : component.a()) {
            // If two components publish the same type, the one listed later replaces the earlier
            // mapping.
            this.b.put(type, lazyProvider);
        }
    }

    @Override
    public final Object a(Class cls) {
        return b_2.a(this, cls);
    }

    public final void a(boolean eagerAllowed) {
        for (a_2<?> component : this.a) {
            if (component.e() || (component.f() && eagerAllowed)) {
                // Looking up the first declared type forces the instance to be created; the result
                // itself is discarded.
                a((Class) component.a().iterator().next());
            }
        }
        // Queued events are delivered only after the eager instances exist.
        this.c.a();
    }

    @Override
    public final <T> c.b.c.i.a_2<T> b(Class<T> cls) {
        Preconditions.checkNotNull(cls, "Null interface requested.");
        return (c.b.c.i.a_2<T>) this.b.get(cls);
    }
}
